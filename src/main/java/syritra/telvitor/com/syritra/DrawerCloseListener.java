package syritra.telvitor.com.syritra;

import android.view.View;

class DrawerCloseListener implements View.OnClickListener {
    final DrawerFragment drawer;

    DrawerCloseListener(DrawerFragment drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View view) {
        this.drawer.setEditing(false);
    }
}
