package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ProgressCallback2;
import com.telvitor.groupmodel.ResultCallback;

class OperationCallback implements ResultCallback<Void> {
    final WallpaperService owner;
    final CancelToken token;
    final ProgressCallback2 listener;

    OperationCallback(WallpaperService owner, CancelToken token, ProgressCallback2 listener) {
        this.owner = owner;
        this.token = token;
        this.listener = listener;
    }

    @Override
    public void onResult(Void obj, ModelException error) {
        // Cancelled operations report nothing to the listener.
        if (!token.isCancelled()) {
            boolean success = true;
            if (error != null) {
                success = false;
            }

            // Success reports progress 100 before completion. Failure skips that and passes the
            // error to onResult.
            if (success) listener.onProgress(100);
            listener.onResult(success, error);
        }
    }
}
