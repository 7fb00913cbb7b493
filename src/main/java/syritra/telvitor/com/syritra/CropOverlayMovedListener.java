/*
 * Hides the wallpaper screen's hint the first time the user moves the crop overlay.
 */
package syritra.telvitor.com.syritra;

import android.graphics.Rect;

import com.theartofdev.edmodo.cropper.CropImageView;

class CropOverlayMovedListener implements CropImageView.OnSetCropOverlayMovedListener {
    private final WallpaperActivity activity;

    CropOverlayMovedListener(WallpaperActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onCropOverlayMoved(Rect rect) {
        // The hint is hidden before the listener is unregistered, so the first move still takes
        // effect.
        activity.hideHint();
        // Removing the listener means hideHint runs once per registration.
        activity.cropView.setOnSetCropOverlayMovedListener(null);
    }
}
