package syritra.telvitor.com.syritra;

import android.view.View;

class PersonRowClickListener implements View.OnClickListener {
    final PersonsDockFragment.DockViewHolder row;
    final PersonsDockFragment.DockAdapter adapter;

    PersonRowClickListener(PersonsDockFragment.DockAdapter dockAdapter, PersonsDockFragment.DockViewHolder dockViewHolder) {
        this.adapter = dockAdapter;
        this.row = dockViewHolder;
    }

    @Override
    public void onClick(View view) {
        // Selection is keyed by the person's position in the dock list, so reordering the list
        // changes which people count as selected.
        int index = row.getAdapterPosition();
        boolean isSelected = adapter.fragment.selectedIndices.contains(index);
        if (isSelected) {
            adapter.fragment.selectedIndices.remove(index);
        }
        else {
            adapter.fragment.selectedIndices.add(index);
        }

        // The row is redrawn before the delegate hears about it. isSelected still holds the state
        // from before the click.
        // The delegate's onPersonRemoved drops the person's portion row and onPersonAdded
        // adds one.
        adapter.notifyItemChanged(index);
        if (adapter.fragment.delegate != null) {
            if (isSelected) {
                adapter.fragment.delegate.onPersonRemoved(index);
            }
            else {
                adapter.fragment.delegate.onPersonAdded(index);
            }
        }
    }
}
