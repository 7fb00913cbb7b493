package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;

import java.util.Date;

class DateRangeFilter extends BalanceSummary {

    final ChartQuery owner;
    final Date from;
    final Date to;

    DateRangeFilter(ChartQuery owner, Group group, ChartGrouping grouping, Date from, Date to) {
        super(group, grouping);
        this.owner = owner;
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean shouldInclude(ExpenseEntry entry) {
        // Only entries inside from and to count; how the bounds apply is up to isInDateRange.
        return ModelUtilities.isInDateRange(entry, from, to);
    }
}
