/*
 * Scroller that forces every scroll started through either startScroll overload to run for 750
 * milliseconds, whatever duration was requested.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.widget.Scroller;

class SlowScroller extends Scroller {

    final CreateGroupActivity activity;
    private final int duration;

    SlowScroller(CreateGroupActivity activity, Context context) {
        super(context);
        this.activity = activity;
        duration = 750;
    }

    // The requested duration is ignored; scrolling always takes the fixed duration.
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override the four-argument call would use the default duration; routing it
        // here keeps both overloads the same.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
