/*
 * Pairs one grid position with the object stored there, as produced by GridIterator, so grid
 * iteration yields both the cell index and its contents.
 */
package app.table.layout;

class GridEntry implements Table.Grid.Entry {
    final GridIterator iterator;
    final CellIndex index;
    final Object object;

    GridEntry(GridIterator iterator, CellIndex index, Object object) {
        this.iterator = iterator;
        this.index = index;
        this.object = object;
    }

    @Override
    public CellIndex getIndex() {
        return index;
    }

    @Override
    public Object getObject() {
        return object;
    }
}
