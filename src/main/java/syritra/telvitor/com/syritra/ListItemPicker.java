/*
 * Maps a chosen option position to its list item and passes it to the PopupSelector.
 */
package syritra.telvitor.com.syritra;

import java.util.List;

class ListItemPicker implements OptionSelectedListener {

    final PopupSelector selector;
    final List items;

    ListItemPicker(PopupSelector selector, List items) {
        this.selector = selector;
        this.items = items;
    }

    @Override
    public void onSelect(int position) {
        // The position must lie within the items list, or List.get throws.
        Object item = items.get(position);
        // The selection is recorded before onPick runs, so the handler sees the new selection.
        selector.setSelected(item);
        selector.onPick(item);
    }

}
