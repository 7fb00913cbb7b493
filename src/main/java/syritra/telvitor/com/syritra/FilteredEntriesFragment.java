package syritra.telvitor.com.syritra;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilteredEntriesFragment extends BaseEntriesFragment {
    private TransactionFilter filter;
    private Date fromDate;
    private Date toDate;

    /**
     * Person and dates are stored only when non-null. A date left out reads back as null in c.
     */
    public static FilteredEntriesFragment newInstance(int filter, String person, Date fromDate, Date toDate) {
        Bundle bundle = new Bundle();
        if (person != null) {
            bundle.putString("FilteredEntriesFragment.person", person);
        }
        bundle.putInt("FilteredEntriesFragment.filter", filter);
        if (fromDate != null) {
            bundle.putSerializable("FilteredEntriesFragment.from_date", fromDate);
        }
        if (toDate != null) {
            bundle.putSerializable("FilteredEntriesFragment.to_date", toDate);
        }
        FilteredEntriesFragment filteredEntriesFragment = new FilteredEntriesFragment();
        filteredEntriesFragment.m(bundle);
        return filteredEntriesFragment;
    }

    @Override
    public void c(Bundle bundle) {
        // Fields are filled only when n() is non-null.
        super.c(bundle);
        if (n() != null) {
            this.filter = new TransactionFilter(n().getInt("FilteredEntriesFragment.filter"), n().getString("FilteredEntriesFragment.person"));
            this.fromDate = (Date) n().getSerializable("FilteredEntriesFragment.from_date");
            this.toDate = (Date) n().getSerializable("FilteredEntriesFragment.to_date");
        }
    }

    /**
     * Keeps the input order and returns a new list of the entries that pass both the filter and
     * the date range. The list is empty if none match.
     */
    @Override
    protected List<ExpenseEntry> sortEntries(List<ExpenseEntry> list) {
        List<ExpenseEntry> arrayList = new ArrayList<>();
        for (ExpenseEntry expenseEntry : list) {
            if (this.filter.matches(expenseEntry) && ModelUtilities.isInDateRange(expenseEntry, this.fromDate, this.toDate)) {
                arrayList.add(expenseEntry);
            }
        }
        return arrayList;
    }
}
