/*
 * Moves the tab indicator during an animation. On each frame, the container interpolates between
 * the start and end rectangles by the animated fraction into the reused current rectangle, which
 * then becomes the indicator.
 */
package syritra.telvitor.com.syritra;

import android.animation.ValueAnimator;
import android.graphics.Rect;

class TabIndicatorAnimator implements ValueAnimator.AnimatorUpdateListener {
    final TabContainer container;
    final Rect startRect;
    final Rect endRect;
    final Rect currentRect;

    TabIndicatorAnimator(TabContainer container, Rect startRect, Rect endRect, Rect currentRect) {
        this.container = container;
        this.startRect = startRect;
        this.endRect = endRect;
        this.currentRect = currentRect;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float t = valueAnimator.getAnimatedFraction();
        container.interpolate(t, startRect, endRect, currentRect);
        container.setIndicator(currentRect);
    }
}
