/*
 * Forwards a click on a drawer row to the listener of the menu item at that row's current adapter
 * position.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class DrawerItemClickListener
        implements View.OnClickListener {

    final DrawerFragment.MenuAdapter          adapter;
    final DrawerFragment.MenuAdapter.MenuViewHolder holder;

    DrawerItemClickListener(DrawerFragment.MenuAdapter adapter, DrawerFragment.MenuAdapter.MenuViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The position is read at click time, because a holder that is not bound to an item, or
        // whose item was removed, reports NO_POSITION.
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            // Every adapter item reached here is expected to be a MenuItem.
            DrawerFragment.MenuAdapter.MenuItem item = adapter.items.get(pos);
            item.listener.onClick(view);
        }
    }
}
