/*
 * Passes a wallpaper save's progress to the screen. When the save completes, it closes the screen
 * on success, or resets the screen and shows the mapped error on failure.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ProgressResultCallback;

class SaveWallpaperCallback implements ProgressResultCallback<Boolean> {
    private final WallpaperActivity activity;

    SaveWallpaperCallback(WallpaperActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onProgress(int progress) {
        activity.updateProgress(progress);
    }

    @Override
    public void onResult(final Boolean success, final ModelException error) {
        // A false result without an error takes neither branch, so the screen stays open and
        // unchanged.
        if (success && error == null) {
            activity.finish();
        } else if (error != null) {
            activity.onSaveComplete();
            AppException appException = ExceptionMapper.toAppException(error);
            activity.handleError(appException);
        }
    }
}
