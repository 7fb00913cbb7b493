/*
 * Passes gesture-detector fling and scroll events on to RenderView, scaling scroll distances by
 * the view's zoom.
 */
package syritra.telvitor.com.syritra;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

    final RenderView view;

    FlingScrollGestureListener(RenderView view) {
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocities are passed unscaled, truncated to int.
        view.fling((int)velocityX, (int)velocityY);

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Distances are divided by the view's scale before scrolling, so 40 px at scale 2 scrolls
        // 20; the int cast drops fractions.
        view.scrollBy((int) (distanceX / view.scale), (int) (distanceY / view.scale));

        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
