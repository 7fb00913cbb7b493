package syritra.telvitor.com.syritra;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that notifies the adapter's listener as soon as a
 * group item is pressed down
 */

class ItemTouchListener implements View.OnTouchListener {
    final GroupsAdapter owner;
    final GroupsAdapter.GroupViewHolder holder;

    ItemTouchListener(GroupsAdapter owner, GroupsAdapter.GroupViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouch(View v, MotionEvent event) {
        // Reacts only to the initial press, and only when a listener is set.
        if (event.getAction() != MotionEvent.ACTION_DOWN || owner.listener == null) {
            return false;
        }
        owner.listener.onStartDrag(holder);
        // Always returns false so the event is not consumed and normal click handling still runs.
        return false;
    }
}
