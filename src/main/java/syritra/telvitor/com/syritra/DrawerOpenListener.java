package syritra.telvitor.com.syritra;

import android.view.View;

class DrawerOpenListener implements View.OnClickListener {
    final DrawerFragment drawer;

    DrawerOpenListener(DrawerFragment drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View view) {
        this.drawer.setEditing(true);
    }
}
