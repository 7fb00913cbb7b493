/*
 * Entries list limited to entries that match a TransactionFilter and fall within an optional date
 * range. The filter is built from a filter code and an optional person. These values travel in the
 * fragment arguments, are read back in onCreate, and are applied each time the base class asks for
 * its entry list.
 */
package syritra.telvitor.com.syritra;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilteredEntriesFragment extends BaseEntriesFragment {
    private TransactionFilter filter;
    /**
     * Either bound may be null; ModelUtilities.isInDateRange decides what a null bound means.
     */
    private Date fromDate;
    private Date toDate;

    /**
     * Person and dates are stored only when non-null. A date left out reads back as null in onCreate.
     */
    public static FilteredEntriesFragment newInstance(int filter, String person, Date fromDate, Date toDate) {
        Bundle bundle = new Bundle();
        if (person != null) {
            bundle.putString("FilteredEntriesFragment.person", person);
        }
        // The filter code is always stored, unlike the optional person and dates.
        bundle.putInt("FilteredEntriesFragment.filter", filter);
        if (fromDate != null) {
            bundle.putSerializable("FilteredEntriesFragment.from_date", fromDate);
        }
        if (toDate != null) {
            bundle.putSerializable("FilteredEntriesFragment.to_date", toDate);
        }
        FilteredEntriesFragment filteredEntriesFragment = new FilteredEntriesFragment();
        filteredEntriesFragment.setArguments(bundle);
        return filteredEntriesFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Fields are filled only when getArguments() is non-null.
        super.onCreate(bundle);
        if (getArguments() != null) {
            // A missing person reads back as null and is passed to TransactionFilter as is.
            this.filter = new TransactionFilter(getArguments().getInt("FilteredEntriesFragment.filter"), getArguments().getString("FilteredEntriesFragment.person"));
            this.fromDate = (Date) getArguments().getSerializable("FilteredEntriesFragment.from_date");
            this.toDate = (Date) getArguments().getSerializable("FilteredEntriesFragment.to_date");
        }
    }

    @Override
    protected List<ExpenseEntry> sortEntries(List<ExpenseEntry> list) {
        // No reordering happens here, only filtering. Kept entries stay in input order in a new
        // list, and the input list is not changed.
        List<ExpenseEntry> arrayList = new ArrayList<>();
        for (ExpenseEntry expenseEntry : list) {
            if (this.filter.matches(expenseEntry) && ModelUtilities.isInDateRange(expenseEntry, this.fromDate, this.toDate)) {
                arrayList.add(expenseEntry);
            }
        }
        return arrayList;
    }
}
