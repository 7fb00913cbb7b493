/*
 * Wraps each click in a new SupportEmailRunnable, which receives this listener and so can reach
 * its drawer, and posts that runnable through the drawer's postToDelegate.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Clicks are handed to the drawer's delegate instead of being handled here.
 */
class FeedbackClickListener
        implements View.OnClickListener {

    final DrawerFragment fragment;

    FeedbackClickListener(DrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.postToDelegate(new SupportEmailRunnable(this));
    }
}
