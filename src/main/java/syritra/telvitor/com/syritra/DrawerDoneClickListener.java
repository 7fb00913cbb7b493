/*
 * Leaves the drawer's edit mode on a click by calling setEditing(false); DrawerEditClickListener
 * turns it on.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class DrawerDoneClickListener implements View.OnClickListener {
    final DrawerFragment drawer;

    DrawerDoneClickListener(DrawerFragment drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View view) {
        this.drawer.setEditing(false);
    }
}
