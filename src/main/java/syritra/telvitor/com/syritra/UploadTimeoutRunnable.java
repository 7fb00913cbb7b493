/*
 * When run with both tokens still active, it cancels cancelToken and reports a failed result to
 * the ProgressResultCallback.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

/**
 * Does nothing unless both tokens are still active, so the listener is called here only if neither
 * task has finished. Only cancelToken is cancelled; uploadToken keeps running.
 */
class UploadTimeoutRunnable implements Runnable
{
    final WallpaperService owner;
    final com.telvitor.groupmodel.CancelToken cancelToken;
    final com.telvitor.groupmodel.CancelToken uploadToken;
    final com.telvitor.groupmodel.ProgressResultCallback listener;

    UploadTimeoutRunnable(WallpaperService owner, com.telvitor.groupmodel.CancelToken cancelToken, com.telvitor.groupmodel.CancelToken uploadToken, com.telvitor.groupmodel.ProgressResultCallback listener)
    {
        this.owner = owner;
        this.cancelToken = cancelToken;
        this.uploadToken = uploadToken;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if (cancelToken.isActive() && uploadToken.isActive())
        {
            // Both tasks are still running: cancel the first one and report failure.
            cancelToken.cancel();
            // The result is false, with ModelException.networkFailure() as the error, the same
            // exception WallpaperUploadStep throws when it is offline.
            listener.onResult(false, ModelException.networkFailure());
        }
    }
}
