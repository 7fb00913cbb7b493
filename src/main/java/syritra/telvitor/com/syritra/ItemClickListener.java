package syritra.telvitor.com.syritra;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemClickListener implements View.OnClickListener {

    final GroupsAdapter adapter;
    final GroupsAdapter.GroupViewHolder holder;

    ItemClickListener(GroupsAdapter adapter, GroupsAdapter.GroupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A click is ignored while editing, at position -1, or with no listener. The
        // position is read at click time, so it reflects the current list.
        if ( adapter.editing ) {
            return;
        }
        final int pos = holder.getAdapterPosition();
        if ( pos == RecyclerView.NO_POSITION ) {
            return;
        }
        GroupsAdapter.DrawerItemListener listener = adapter.listener;
        if ( listener == null ) {
            return;
        }
        com.telvitor.groupmodel.Group group = adapter.groups.get(pos);
        listener.onGroupSelected(group);
    }
}
