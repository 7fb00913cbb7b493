/*
 * Passes a failure to load an image into the crop view to the wallpaper screen's error handling; a
 * successful load needs no action here.
 */
package syritra.telvitor.com.syritra;

import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageView;

class CropResultListener implements CropImageView.OnSetImageUriCompleteListener {
    private final WallpaperActivity activity;

    CropResultListener(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error != null) {
            AppException content = AppException.fromContext(activity, error);
            activity.handleError(content);
        }
    }
}
