package syritra.telvitor.com.syritra;

import java.util.List;

class ListItemPicker implements OptionSelectedListener {

    final PopupSelector adapter;
    final List items;

    ListItemPicker(PopupSelector adapter, List items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void onSelect(int position) {
        // The position must index into items, or get throws.
        Object item = items.get(position);
        // The selection is updated before onPick runs.
        adapter.setSelected(item);
        adapter.onPick(item);
    }

}
