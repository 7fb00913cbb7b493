/*
 * Finishes a group-join request. A result that arrives after cancellation is ignored. A timeout
 * cancels the token and becomes a network failure, and a pending error is rethrown. Success is
 * logged and reported to the loader as a null error. Every failure goes through one catch block,
 * which logs invalid codes and posts an ErrorPoster to the main thread.
 */
package syritra.telvitor.com.syritra;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telvitor.groupmodel.ModelException;

import common.android.base.util.TimeoutCallback;

/**
 * Handles the results of joining a group via a link.
 */
class GroupJoinCallback extends TimeoutCallback<PendingError> {

    final AsyncModelLoader joinHandler;

    final com.telvitor.groupmodel.CancelToken cancelToken;

    GroupJoinCallback(AsyncModelLoader joinHandler, com.telvitor.groupmodel.CancelToken cancelToken) {
        this.joinHandler = joinHandler;
        this.cancelToken = cancelToken;
    }

    @Override
    public void onResult(boolean wasTimeout, PendingError pendingError) {
        // If the loading has been cancelled, do not post anything to
        // the UI thread.
        if (this.cancelToken.isCancelled()) {
            return;
        }
        if (wasTimeout) {
            // cancel loading
            this.cancelToken.cancel();
        }
        ModelException error = null;
        try {
            if (wasTimeout) {
                Log.w("GroupJoiningHandler", "Request to join group via link timed out");
                Analytics.logJoinTimeout();
                throw ModelException.networkFailure();
            }
            if (pendingError.error != null) {
                throw pendingError.error;
            }
            Analytics.logGroupJoined(pendingError.group, true);
            // Success is reported on the calling thread. Errors are instead posted to the main
            // looper.
            this.joinHandler.onLoadError(null);
        } catch (ModelException e) {
            error = e;
            // log additional Analytics data if the error is InvalidCode
            if (e.getKind() == ModelException.ErrorKind.InvalidCode) {
                Analytics.logInvalidCode();
            }
            new Handler(Looper.getMainLooper()).post(new ErrorPoster(this, error));
        }
    }

    @Override
    public long getTimeout() {
        return this.joinHandler.getTimeout();
    }
}
