package syritra.telvitor.com.syritra;

import android.view.MenuItem;

// Forwards the menu item click to the host activity
class SummaryMenuListener implements MenuItem.OnMenuItemClickListener {

    final SummaryActivity activity;

    SummaryMenuListener(SummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.showOverflowMenu();
        // Returning true marks the click as handled.
        return true;
    }

}
