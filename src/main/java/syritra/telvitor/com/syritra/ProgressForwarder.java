package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ProgressResultCallback;

class ProgressForwarder implements ProgressResultCallback<String> {

    final WallpaperUploadStep owner;
    final Chain.BlockingStep.Callback callback;

    ProgressForwarder(WallpaperUploadStep owner, Chain.BlockingStep.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onProgress(int progress) {
        // Progress above 5 marks uploadToken done, so UploadTimeoutRunnable no longer fails the
        // upload. Once cancelToken is cancelled, no further progress is forwarded.
        if (progress > 5) {
            owner.uploadToken.cancel();
        }
        if (owner.cancelToken.isCancelled()) {
            return;
        }
        // Map progress into the 5..75 range
        progress = Math.round((progress / 100.0f * 70.0f)) + 5;
        owner.callbackHandler.onProgress(progress);
    }

    @Override
    public void onResult(String output, ModelException error) {
        callback.onComplete(output, error);
    }
}
