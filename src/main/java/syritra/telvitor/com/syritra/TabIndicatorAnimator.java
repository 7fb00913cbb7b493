package syritra.telvitor.com.syritra;

import android.animation.ValueAnimator;
import android.graphics.Rect;

/**
 * Runs on each animation frame. It interpolates between startRect and endRect by the animated
 * fraction into currentRect.
 */
class TabIndicatorAnimator implements ValueAnimator.AnimatorUpdateListener {
    final TabContainer container;
    final Rect startRect;
    final Rect endRect;
    final Rect currentRect;

    /**
     * The fourth argument is the rect written on every frame, not the starting one.
     */
    TabIndicatorAnimator(TabContainer tabContainer, Rect srcRect, Rect dstRect, Rect startRect) {
        this.container = tabContainer;
        this.startRect = srcRect;
        this.endRect = dstRect;
        this.currentRect = startRect;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float t = valueAnimator.getAnimatedFraction();
        container.interpolate(t, startRect, endRect, currentRect);
        container.setIndicator(currentRect);
    }
}
