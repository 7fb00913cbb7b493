package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the chart parameters and a date-filtered data source built once in the constructor.
 */
public class ChartQuery {
    List<Person> selectedItems;
    private BalanceSummary<?> dataSource;
    private Date startDate;
    private Date endDate;
    private Type type;

    /**
     * Constructs a new ChartQuery.
     * @param store The group the data is read from
     * @param type A Type object, which defines how the data is grouped.
     * @param selectedItems List<Person> corresponding to persons to include in
     *                      the grouping. Can be null to include all.
     * @param startDate A Date object telling the first x-axis point
     * @param endDate A Date object telling the last x-axis point
     */
    ChartQuery(Group store, Type type, List<Person> selectedItems, Date startDate, Date endDate) {
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        // The stored list is a copy; the calculators below receive the caller's list itself.
        this.selectedItems = selectedItems != null ? new ArrayList<>(selectedItems) : null;

        ChartGrouping dataSource;
        if (type == Type.Persons) {
            // A null selection means every person in the store, and the calculator is told that
            // all are included.
            List<Person> participants = selectedItems != null ? selectedItems : store.getObjects(Person.class);
            dataSource =  new PersonAmountCalculator(participants, selectedItems == null);
        }
        else if (type == Type.Categories) {
            // The selection is passed as given, so it may be null here.
            dataSource = new CategoryGrouping(selectedItems);
        }
        else {
            // Any other value, including a null type, ends up here.
            throw new IllegalArgumentException("Invalid type supplied: " + type);
        }
        // Wraps the grouping so that only data between startDate and endDate is used.
        this.dataSource = new DateRangeFilter(store, dataSource);
    }

    public BalanceSummary<?> getDataSource() {
        return dataSource;
    }

    public List<Person> getSelectedItems() {
        return selectedItems;
    }

    Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Type getType() {
        return type;
    }

    /**
     * An inner class: its link to the query is set before BalanceSummary's constructor asks
     * shouldInclude, which fields of its own would not be.
     */
    class DateRangeFilter extends BalanceSummary {

        DateRangeFilter(Group group, ChartGrouping grouping) {
            super(group, grouping);
        }

        @Override
        public boolean shouldInclude(ExpenseEntry entry) {
            // Only entries inside from and to count; how the bounds apply is up to isInDateRange.
            return ModelUtilities.isInDateRange(entry, startDate, endDate);
        }
    }

    public enum Type {
        Persons, Categories
    }
}
