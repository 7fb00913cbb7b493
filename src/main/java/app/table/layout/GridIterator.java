/*
 * Walks a grid row by row over a column count fixed at creation, yielding every position; gaps
 * come back with a null object.
 */
package app.table.layout;

import java.util.Iterator;

class GridIterator implements Iterator {
    int row, column;
    final int columnCount;
    final Table.Grid grid;

    GridIterator(Table.Grid grid, int columnCount) {
        this.grid = grid;
        this.columnCount = columnCount;
        row = column = 0;
    }

    @Override
    public boolean hasNext() {
        return row < grid.rows.size() && column < columnCount;
    }

    @Override
    public Table.Grid.Entry next() {
        CellIndex index = new CellIndex(row, column);
        Object object = grid.get(index);
        // Wrap to the next row after the last column: with 3 columns, (0,2) is followed by (1,0).
        if (column == columnCount - 1) {
            column = 0;
            ++row;
        } else
            ++column;
        return new GridEntry(this, index, object);
    }
}
