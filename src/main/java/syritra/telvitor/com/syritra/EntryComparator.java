/*
 * Orders expense entries newest-first by reversing ModelUtilities.compareEntries.
 */
package syritra.telvitor.com.syritra;

import java.util.Comparator;

class EntryComparator implements Comparator<ExpenseEntry> {

    final BaseEntriesFragment sorter;

    EntryComparator(BaseEntriesFragment sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(ExpenseEntry e1, ExpenseEntry e2) {
        // The arguments are swapped, which reverses the order that compareEntries gives.
        return ModelUtilities.compareEntries(e2, e1);
    }
}
