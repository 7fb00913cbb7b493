/*
 * Visits a row and returns a row of that same type.
 */
package app.groupedlist;

public interface RowVisitor {
    <R extends ListRow> R visit(R row);
}
