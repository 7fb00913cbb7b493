/*
 * Turns on the drawer's edit mode on a click by calling setEditing(true); DrawerDoneClickListener
 * turns it off.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class DrawerEditClickListener implements View.OnClickListener {
    final DrawerFragment drawer;

    DrawerEditClickListener(DrawerFragment drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View view) {
        this.drawer.setEditing(true);
    }
}
