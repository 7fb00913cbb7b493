/*
 * Fluent adapter over a drawer menu adapter: each add call appends one item with an icon, a label
 * and a click listener, then returns this same builder so that calls can be chained.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class DrawerItemBuilder implements DrawerFragment.MenuBuilder {

    final DrawerFragment fragment;
    final DrawerFragment.MenuAdapter menuAdapter;

    DrawerItemBuilder(DrawerFragment fragment, DrawerFragment.MenuAdapter menuAdapter) {
        this.fragment = fragment;
        this.menuAdapter = menuAdapter;
    }

    @Override
    public DrawerFragment.MenuBuilder add(int iconRes, String label, View.OnClickListener onClickListener) {
        menuAdapter.addItem(iconRes, label, onClickListener);
        return this;
    }
}
