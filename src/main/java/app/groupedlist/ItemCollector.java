package app.groupedlist;

import java.util.List;

/**
 * A row visitor that adds all rows to a list.
 *
 */
class ItemCollector implements RowVisitor {

    final SectionBuilder builder;
    final List items;

    ItemCollector(SectionBuilder builder, List items) {
        this.builder = builder;
        this.items = items;
    }

    /**
     * Appends rows in visiting order, so the section keeps the source's order. The row is returned
     * unchanged.
     */
    @Override
    public <T extends ListRow> T visit(T row) {
        items.add(row);
        return row;
    }


}
