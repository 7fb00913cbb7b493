package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Passes each added entry to the drawer's menu adapter and returns itself so calls can be chained.
 */
class DrawerItemBuilder implements DrawerFragment.MenuBuilder {

    final DrawerFragment fragment;
    final DrawerFragment.MenuAdapter itemBuilder;

    DrawerItemBuilder(DrawerFragment fragment, DrawerFragment.MenuAdapter itemBuilder) {
        this.fragment = fragment;
        this.itemBuilder = itemBuilder;
    }

    @Override
    public DrawerFragment.MenuBuilder add(int priority, String label, View.OnClickListener onClickListener) {
        itemBuilder.addItem(priority, label, onClickListener);
        return this;
    }
}
