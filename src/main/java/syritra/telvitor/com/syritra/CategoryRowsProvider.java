/*
 * Turns the owner's categories into rows for the grouped list each time the list visits it.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

/**
 * Provides a row for each category to the grouped list.
 */
class CategoryRowsProvider implements Visitable {

    final CategoryFragment owner;

    CategoryRowsProvider(CategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(RowVisitor visitor) {
        // One row per category in the owner's current list order, built fresh on every visit.
        for (ExpenseEntry.Category category : owner.categories) {
            // CategoryRow is an inner class of CategoryFragment, so each row is created bound to
            // the owner instance.
            visitor.visit(owner.new CategoryRow(category));
        }
    }
}
