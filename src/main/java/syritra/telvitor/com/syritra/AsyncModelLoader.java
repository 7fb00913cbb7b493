/*
 * Starts a group lookup by code and returns its cancel token at once. When offline, no lookup runs
 * and a network-failure runnable is posted to the main looper instead. When online, the result
 * goes through a forwarding error callback into a group-join callback, and both share this loader
 * and the same token.
 */
package syritra.telvitor.com.syritra;

import android.os.Handler;
import android.os.Looper;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelException;

public abstract class AsyncModelLoader
{
    public abstract int getTimeout();


    public abstract void onLoadError(ModelException error);

    public CancelToken loadGroup(String code)
    {
        CancelToken cancelToken = new CancelToken();

        if (!ReachabilityChecker.isOnline())
        {
            new Handler(Looper.getMainLooper()).post(
                new NetworkFailureRunnable(this, cancelToken));
            return cancelToken;
        }

        GroupJoinCallback callback = new GroupJoinCallback(this, cancelToken);
        GroupsCenter.getInstance().lookupGroup(cancelToken, code, new ForwardingErrorCallback(this, callback));
        return cancelToken;
    }
}
