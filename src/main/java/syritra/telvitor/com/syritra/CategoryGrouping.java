/*
 * Splits expense items into per-category amounts for a chart. Category totals go to the consumer,
 * and only the amount without a category is returned. With a person selection,
 * PersonAmountCalculator works out the unselected share, which is subtracted before the split.
 */
package syritra.telvitor.com.syritra;

import java.util.List;

/**
 * Computes the amounts for each category. With a selection of persons only their shares of an
 * item count; without one (null) the whole item does. The amount of an item without a category is
 * returned, so it makes up the summary's "no category" total.
 */
class CategoryGrouping extends ChartGrouping<ExpenseEntry.Category> {

    // null when every person counts
    private final PersonAmountCalculator selection;

    CategoryGrouping(List<Person> persons) {
        this.selection = persons != null ? new PersonAmountCalculator(persons, false) : null;
    }

    @Override
    public double amountOf(ExpenseEntry.ExpenseItem item, ExpenseEntry entry,
                           AmountConsumer<ExpenseEntry.Category> consumer) {
        // Example: an item of 30 split evenly among three persons, two of them selected: the
        // calculator leaves 10 for the third, so 20 counts.
        double amount = item.getAmount();
        if (selection != null) {
            // What the calculator leaves unattributed is the share of the persons not selected.
            amount -= selection.amountOf(item, entry, new IgnoredAmountConsumer(this));
        }

        ExpenseEntry.Category category = entry.getCategory();
        if (category == null) {
            return amount;
        }
        // Returning 0 tells the caller the whole amount was assigned; only uncategorised amounts
        // come back.
        consumer.accept(category, amount);
        return 0;
    }

    /**
     * No fixed keys: only the categories that occur are listed.
     */
    @Override
    public List<ExpenseEntry.Category> keys() {
        return null;
    }

    @Override
    public String labelOf(ExpenseEntry.Category key) {
        return key.getName();
    }

    /**
     * Larger amounts first; equal amounts by name.
     */
    @Override
    public int compare(ExpenseEntry.Category lhs, double lhsAmount, ExpenseEntry.Category rhs, double rhsAmount) {
        int byAmount = Double.compare(rhsAmount, lhsAmount);
        // Double.compare with rhs first sorts descending: Rent 50 comes before Food 40, and two
        // categories at 40 fall back to the categories' compareTo.
        return byAmount != 0 ? byAmount : lhs.compareTo(rhs);
    }
}
