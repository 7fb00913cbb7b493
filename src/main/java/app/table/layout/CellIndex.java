/*
 * Immutable zero-based row and column position of one grid cell.
 */
package app.table.layout;

public class CellIndex {
    public final int row;
    public final int column;

    public CellIndex(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
