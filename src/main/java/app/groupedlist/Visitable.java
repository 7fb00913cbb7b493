package app.groupedlist;

/**
 * Lets a row source push its rows through the visitor it is given.
 */
public interface Visitable {
    void accept(RowVisitor visitor);
}
