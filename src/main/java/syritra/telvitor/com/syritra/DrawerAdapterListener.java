/*
 * Forwards drawer list events. A drag request goes straight to the ItemTouchHelper. A group
 * selection is posted to the fragment's delegate as an ActiveItemUpdater, and is dropped when that
 * delegate is null.
 */
package syritra.telvitor.com.syritra;

import androidx.recyclerview.widget.RecyclerView;

import com.telvitor.groupmodel.Group;

class DrawerAdapterListener implements GroupsAdapter.DrawerItemListener {
    final DrawerFragment fragment;
    final androidx.recyclerview.widget.ItemTouchHelper touchHelper;

    DrawerAdapterListener(DrawerFragment fragment, androidx.recyclerview.widget.ItemTouchHelper touchHelper) {
        this.fragment = fragment;
        this.touchHelper = touchHelper;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onGroupSelected(Group group) {
        if (fragment.delegate != null)
            fragment.delegate.post(new ActiveItemUpdater(this, group));
    }
}
