package syritra.telvitor.com.syritra;

import android.os.Handler;
import android.util.Log;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;

class SaveGroupInfoTask extends Chain.BlockingStep<Void, String> {
    final WallpaperService store;
    final CancelToken group;
    final Handler handler;
    final Group groupInfo;

    SaveGroupInfoTask(WallpaperService store, CancelToken group, Handler handler, Group groupInfo) {
        this.store = store;
        this.group = group;
        this.handler = handler;
        this.groupInfo = groupInfo;
    }

    @Override
    public void applyAsync(String previousResult, Chain.BlockingStep.Callback<Void> callback) throws ModelException {
        this.store.checkCanceled(this.group);
        Log.v("WallpaperService", "Saving group info");
        this.handler.post(new SaveGroupTask(this, callback, previousResult));
    }
}
