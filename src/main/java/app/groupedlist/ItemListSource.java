/*
 * Visitable over a raw list that passes each element, in order, to the visitor; accept casts every
 * element to ButtonItem, so the list may hold only such rows.
 */
package app.groupedlist;

import java.util.List;

/**
 * A visitable that presents a list of items.
 *
 */
class ItemListSource implements Visitable {

    final GroupedListFragment fragment;
    final List items;

    ItemListSource(GroupedListFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void accept(RowVisitor visitor) {
        for(ButtonItem i : (List<ButtonItem>)items) {
            visitor.visit(i);
        }
    }



}
