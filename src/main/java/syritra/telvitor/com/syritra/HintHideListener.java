/*
 * Animator listener that sets the activity's hint view to GONE when the animation ends, so the
 * hidden hint no longer takes layout space or receives touches.
 */
package syritra.telvitor.com.syritra;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the wallpaper hint once it has slid out of view.
 */
class HintHideListener extends AnimatorListenerAdapter {
    final WallpaperActivity activity;

    HintHideListener(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.hintView.setVisibility(View.GONE);
    }
}
