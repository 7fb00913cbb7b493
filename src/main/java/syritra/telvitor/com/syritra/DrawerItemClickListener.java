package syritra.telvitor.com.syritra;

import android.view.View;

class DrawerItemClickListener
        implements View.OnClickListener {

    final DrawerFragment.MenuAdapter          adapterHolder;
    final DrawerFragment.MenuAdapter.MenuViewHolder holder;

    DrawerItemClickListener(DrawerFragment.MenuAdapter adapterHolder, DrawerFragment.MenuAdapter.MenuViewHolder holder) {
        this.adapterHolder = adapterHolder;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The position is read at click time, so it stays right after items move.
        int pos = holder.getAdapterPosition();
        // -1 means the holder has no adapter position
        if (pos != -1) {
            // Every adapter item reached here is expected to be a MenuItem.
            DrawerFragment.MenuAdapter.MenuItem item = (DrawerFragment.MenuAdapter.MenuItem) adapterHolder.items.get(pos);
            item.listener.onClick(view);
        }
    }
}
