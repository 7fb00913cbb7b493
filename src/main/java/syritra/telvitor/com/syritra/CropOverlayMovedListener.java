package syritra.telvitor.com.syritra;

import android.graphics.Rect;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Fires on the first crop overlay move only, then unregisters itself.
 */
class CropOverlayMovedListener implements CropImageView.e_2 {
    private final WallpaperActivity activity;

    CropOverlayMovedListener(WallpaperActivity activity) {

        this.activity = activity;
    }

    @Override
    public void a(Rect rect) {
        activity.markCropMoved();
        // Removing the listener means markCropMoved runs once per registration.
        activity.cropImageView.setOnSetCropOverlayMovedListener(null);
    }
}
