/*
 * Half-open block of cells from from up to, but not including, to; empty when either the row or
 * the column extent is zero or less.
 */
package app.table.layout;

public class CellRange {
    public final CellIndex from;
    public final CellIndex to;

    public CellRange(int row0, int column0, int row1, int column1) {
        this(new CellIndex(row0, column0), new CellIndex(row1, column1));
    }

    public boolean isEmpty() {
        return from.row >= to.row || from.column >= to.column;
    }

    public CellRange(CellIndex from, CellIndex to) {
        this.from = from;
        this.to = to;
    }
}
