/*
 * Runs a supplied Runnable when an animation ends; every other animator event keeps the adapter's
 * empty default.
 */
package syritra.telvitor.com.syritra;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {

    final EntryActivity activity;
    final Runnable onEnd;

    AnimationEndListener(EntryActivity activity, Runnable onEnd) {
        this.activity = activity;
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Also runs after a cancel, since Animator reports onAnimationEnd after onAnimationCancel.
        onEnd.run();
    }
}
