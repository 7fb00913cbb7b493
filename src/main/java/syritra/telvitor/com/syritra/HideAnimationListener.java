/*
 * Sets a floating menu item to GONE once its hide animation ends, because FloatingMenuItem.update
 * leaves the view visible during an animated hide. Start and repeat events are ignored.
 */
package syritra.telvitor.com.syritra;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final FloatingMenuFragment.FloatingMenuItem item;

    HideAnimationListener(FloatingMenuFragment.FloatingMenuItem item) {
        this.item = item;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Required override
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hide the item when the hide animation completes
        item.view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Required override
    }
}
