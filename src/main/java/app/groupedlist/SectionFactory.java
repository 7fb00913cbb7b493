/*
 * Builds one GroupedListSection of rows from a Visitable source.
 */
package app.groupedlist;

public interface SectionFactory {
    GroupedListSection build(Visitable source);
}
