package syritra.telvitor.com.syritra;

import java.util.List;

/**
 * A mechanism of grouping items in statistics charts.
 * @param <S> The type of object used to separate items into groups
 */
public abstract class ChartGrouping<S> {

    public abstract double amountOf(
            ExpenseEntry.ExpenseItem item, ExpenseEntry entry, AmountConsumer<S> consumer);

    public abstract List<S> keys();
    public abstract String labelOf(S key);
    /**
     * Orders two keys, each given with its amount, so implementations may sort by amount, by key,
     * or both.
     */
    public abstract int compare(S lhs, double lhsAmount, S rhs, double rhsAmount);

    public interface AmountConsumer<S> {
        void accept(S key, double amount);
    }
}
