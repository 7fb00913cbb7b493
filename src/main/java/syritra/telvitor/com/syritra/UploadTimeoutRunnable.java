package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

/**
 * Does nothing unless both tokens are still active, so the listener is called here only if neither
 * task has finished. Only firstTask is cancelled; secondTask keeps running.
 */
class UploadTimeoutRunnable implements Runnable
{
    final WallpaperService owner;
    final com.telvitor.groupmodel.CancelToken firstTask;
    final com.telvitor.groupmodel.CancelToken secondTask;
    final com.telvitor.groupmodel.ProgressResultCallback listener;

    UploadTimeoutRunnable(WallpaperService owner, com.telvitor.groupmodel.CancelToken firstTask, com.telvitor.groupmodel.CancelToken secondTask, com.telvitor.groupmodel.ProgressResultCallback listener)
    {
        this.owner = owner;
        this.firstTask = firstTask;
        this.secondTask = secondTask;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if (firstTask.isActive() && secondTask.isActive())
        {
            // Both tasks are still running: cancel the first one and report failure.
            firstTask.cancel();
            listener.onResult(false, ModelException.networkFailure());
        }
    }
}
