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
        // Selection is keyed by the person's position in dockList, so reordering dockList changes
        // which people count as selected.
        int index = adapter.fragment.dockList.indexOf(row.person);
        boolean isSelected = adapter.fragment.selectedIds.contains(index);
        if (isSelected) {
            adapter.fragment.selectedIds.remove(index);
        }
        else {
            adapter.fragment.selectedIds.add(index);
        }

        // The row is redrawn before the delegate hears about it. isSelected still holds the state
        // from before the click.
        adapter.updateSelection(row, index);
        if (adapter.fragment.delegate != null) {
            if (isSelected) {
                adapter.fragment.delegate.onPersonDeselected(index);
            }
            else {
                adapter.fragment.delegate.onPersonSelected(index);
            }
        }
    }
}
