/*
 * Each clicked item's title, subtitle and icon go to the fragment's addMenuItem. The fragment's
 * item container and the inflater given at construction go with them.
 */
package syritra.telvitor.com.syritra;

import android.view.LayoutInflater;

class ItemPickedListener implements FloatingMenuFragment.ItemClickListener {
    final FloatingMenuFragment fragment;
    final LayoutInflater inflater;

    ItemPickedListener(FloatingMenuFragment floatingMenuFragment, LayoutInflater layoutInflater) {
        this.fragment = floatingMenuFragment;
        this.inflater = layoutInflater;
    }

    @Override
    public void onItemClick(String title, String subtitle, int iconResId) {
        this.fragment.addMenuItem(this.inflater, this.fragment.itemContainer, title, subtitle, iconResId);
    }
}
