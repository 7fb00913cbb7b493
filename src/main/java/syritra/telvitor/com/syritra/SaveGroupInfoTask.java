/*
 * Blocking chain step that takes the wallpaper id produced by the previous step and writes it into
 * the group info. The work is posted to the handler's thread, and the callback is completed later
 * by SaveGroupTask, not by applyAsync.
 */
package syritra.telvitor.com.syritra;

import android.os.Handler;
import android.util.Log;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;

class SaveGroupInfoTask extends Chain.BlockingStep<Void, String> {
    final WallpaperService store;
    final CancelToken cancelToken;
    final Handler handler;
    final Group group;

    SaveGroupInfoTask(WallpaperService store, CancelToken cancelToken, Handler handler, Group group) {
        this.store = store;
        this.cancelToken = cancelToken;
        this.handler = handler;
        this.group = group;
    }

    @Override
    public void applyAsync(String previousResult, Chain.BlockingStep.Callback<Void> callback) throws ModelException {
        // Cancellation is checked before anything is posted.
        this.store.checkCanceled(this.cancelToken);
        Log.v("WallpaperService", "Saving group info");
        this.handler.post(new SaveGroupTask(this, callback, previousResult));
    }
}
