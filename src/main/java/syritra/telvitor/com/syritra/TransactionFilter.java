/*
 * Decides which expense entries a list shows, using type flags and an optional search text matched
 * against person ids; countMatches applies the same test to a collection.
 */
package syritra.telvitor.com.syritra;

import java.util.Collection;
import java.util.Map;

class TransactionFilter {

    private String searchText;
    private int flags;

    TransactionFilter(int flags, String searchText) {
        this.flags = flags;
        this.searchText = searchText;
    }

    boolean matches(ExpenseEntry entry) {
        // Payments are kept only with flag 0x10, other entries only with flag 8.
        if ((flags & 0x10) == 0 && entry.isPayment()) {
            return false;
        }

        // With neither flag nothing matches; e.g. flags 0x18 with no search text keep every entry.
        if ((flags & 8) == 0 && !entry.isPayment()) {
            return false;
        }

        // Without a search text every remaining entry matches.
        if (searchText == null) {
            return true;
        }

        // Flag 4: match the persons sharing an item.
        if ((flags & 4) != 0) {
            for (ExpenseEntry.ExpenseItem item : entry.getItems()) {
                // The search text must equal a person id exactly; it is not a substring match.
                if (item.getAmountsByPayer().keySet().contains(searchText)) {
                    return true;
                }
            }
        }

        // Flag 1: match the payers.
        if ((flags & 1) != 0) {
            String primaryPayer = entry.getPrimaryPayer();
            if (primaryPayer != null && primaryPayer.equals(searchText)) {
                return true;
            }

            Map<String, Number> splitAmounts = entry.getSecondaryPayers();
            if (splitAmounts != null && splitAmounts.keySet().contains(searchText)) {
                return true;
            }
        }

        // With a search text and neither flag 4 nor flag 1, no entry matches; e.g. flags 0x09 with
        // text p1 keep non-payment entries that p1 paid, as primary or secondary payer.
        return false;
    }

    int countMatches(Collection<ExpenseEntry> entries) {
        int count = 0;

        // A null collection counts as zero matches.
        if (entries == null) {
            return count;
        }

        for (ExpenseEntry entry : entries) {
            if (this.matches(entry)) {
                ++count;
            }
        }

        return count;
    }
}
