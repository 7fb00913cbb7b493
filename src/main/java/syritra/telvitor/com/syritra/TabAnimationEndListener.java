/*
 * When the indicator animation ends, makes the target index the container's selected tab and
 * resets the selection offset to zero.
 */
package syritra.telvitor.com.syritra;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class TabAnimationEndListener extends AnimatorListenerAdapter {
    final TabContainer container;
    final int index;

    TabAnimationEndListener(TabContainer container, int index) {
        this.container = container;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        container.selectedTab = index;
        container.selectionOffset = 0.0f;
    }
}
