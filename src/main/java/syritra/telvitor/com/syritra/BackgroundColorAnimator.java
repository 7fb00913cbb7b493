/*
 * Fades the background of a FloatingMenuFragment's root view by using each animated value as the
 * alpha of a fixed RGB color.
 */
package syritra.telvitor.com.syritra;

import android.animation.ValueAnimator;
import android.graphics.Color;

class BackgroundColorAnimator implements ValueAnimator.AnimatorUpdateListener {
    final FloatingMenuFragment holder;
    final int red;
    final int green;
    final int blue;

    BackgroundColorAnimator(FloatingMenuFragment holder, int red, int green, int blue) {
        this.holder = holder;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Needs an int animator whose values lie in 0–255, the alpha range Color.argb takes.
        Integer opacity = (Integer) animation.getAnimatedValue();
        holder.rootView.setBackgroundColor(Color.argb(opacity, red, green, blue));
    }
}
