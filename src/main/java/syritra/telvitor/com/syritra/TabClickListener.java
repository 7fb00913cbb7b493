/*
 * Click listener for one tab. It forwards its fixed index to the container's listener, which is
 * read at click time, and does nothing when no listener is set.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final TabContainer container;

    final int index;

    TabClickListener(TabContainer container, int index) {
        this.container = container;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (this.container.listener != null) {
            this.container.listener.onTabSelected(this.container, this.index);
        }
    }
}
