/*
 * Orders ExpenseEntry values by delegating to ModelUtilities.compareEntries; the stored activity
 * plays no part in the comparison.
 */
package syritra.telvitor.com.syritra;

import java.util.Comparator;

class SummaryEntryComparator implements Comparator<ExpenseEntry> {

    final SummaryActivity activity;

    SummaryEntryComparator(SummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(ExpenseEntry entry1, ExpenseEntry entry2) {
        return ModelUtilities.compareEntries(entry1, entry2);
    }
}
