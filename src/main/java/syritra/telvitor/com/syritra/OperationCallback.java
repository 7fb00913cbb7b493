/*
 * Adapts a plain ResultCallback into the progress-and-result calls of a ProgressResultCallback,
 * for an operation owned by WallpaperService. Once the token is cancelled, the result is swallowed
 * and the listener hears nothing.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ProgressResultCallback;
import com.telvitor.groupmodel.ResultCallback;

class OperationCallback implements ResultCallback<Void> {
    final WallpaperService owner;
    final CancelToken token;
    final ProgressResultCallback listener;

    OperationCallback(WallpaperService owner, CancelToken token, ProgressResultCallback listener) {
        this.owner = owner;
        this.token = token;
        this.listener = listener;
    }

    @Override
    public void onResult(Void obj, ModelException error) {
        if (!token.isCancelled()) {
            boolean success = true;
            // Any non-null error counts as failure, whatever its kind.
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
