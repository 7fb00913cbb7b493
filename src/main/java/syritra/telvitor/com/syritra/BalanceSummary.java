/*
 * Totals a group's non-payment expenses in the group's default currency and splits them per key of
 * a ChartGrouping. The constructor does all the work. For each included expense it sets the
 * converter's source currency. For each item it asks the grouping for an amount, passing the
 * ShareSumAccumulator, which is built with the per-key map and the converter. It then adds the
 * converted amount to the total. Keys the grouping lists that got nothing are added at zero, and
 * all keys are sorted and copied into three index-aligned read-only lists.
 */
package syritra.telvitor.com.syritra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BalanceSummary<S> {

    /**
     * persons, personNames and amounts are parallel lists: index i of each describes the same key,
     * in AmountComparator order.
     */
    private final List<S> persons;
    private final List<String> personNames;
    private final List<Double> amounts;
    private final double total;
    private final String currencyCode;

    public BalanceSummary(com.telvitor.groupmodel.Group group, ChartGrouping<S> grouping) {
        final GroupInfo groupInfo = ModelUtilities.getGroupInfo(group);
        // A missing group info or default currency fails construction, so a built summary always
        // has a currency code.
        if ( groupInfo == null ) {
            throw new IllegalStateException("No group info found");
        }
        this.currencyCode = groupInfo.getDefaultCurrencyCode();
        if ( currencyCode == null ) {
            throw new IllegalStateException("No group currency found");
        }

        Map<S, Double> personNumberMap = new HashMap<>();
        Map<String, ? extends Number> currencyRates = groupInfo.getCurrencyRates();
        if ( currencyRates == null ) {
            // Without rates an empty map is passed to the converter instead of null.
            currencyRates = new HashMap<>();
        }
        ConvertingAccumulator converter = new ConvertingAccumulator(currencyRates, currencyCode);
        ShareSumAccumulator sumAccumulator = new ShareSumAccumulator(this, converter, personNumberMap);
        double total = 0;
        final List<ExpenseEntry> expenses = group.getObjects(ExpenseEntry.class);
        for ( ExpenseEntry expense : expenses ) {
            // Payments are skipped before shouldInclude is asked, so subclasses never see them.
            if ( expense.isPayment() ) {
                continue;
            }
            if ( shouldInclude(expense) ) {
                // The source must be set per expense before any convert call, because convert
                // reads it from the converter; the same converter object is also held by the
                // accumulator.
                converter.setSource(expense.getCurrencyCode());
                for ( ExpenseEntry.ExpenseItem item : expense.getItems() ) {
                    double amount = grouping.amountOf(item, expense, sumAccumulator);
                    // Example: two items for which amountOf returns 10 and 5 add convert(10) plus
                    // convert(5) to the total.
                    total += converter.convert(amount);
                }
            }
        }

        // Put personNumberMap 0 for all persons that didn't have any expenses until now
        List<S> persons = grouping.keys();
        if ( persons != null ) {
            for ( S person : persons ) {
                if ( !personNumberMap.containsKey(person) ) {
                    personNumberMap.put(person, 0.0);
                }
            }
        }

        List<S> sortedPersons = new ArrayList<>(personNumberMap.keySet());
        Collections.sort(sortedPersons, new AmountComparator(this, personNumberMap, grouping));
        List<String> sortedNames = new ArrayList<>();
        List<Double> sortedAmounts = new ArrayList<>();
        for ( S person : sortedPersons ) {
            String personName = grouping.labelOf(person);
            Double value = personNumberMap.get(person);
            sortedNames.add(personName);
            sortedAmounts.add(value);
        }

        this.persons = Collections.unmodifiableList(sortedPersons);
        this.personNames = Collections.unmodifiableList(sortedNames);
        this.amounts = Collections.unmodifiableList(sortedAmounts);
        this.total = total;
    }

    /**
     * Called from the base constructor, before subclass field initializers have run, so an
     * implementation should decide from its argument alone.
     */
    public abstract boolean shouldInclude(ExpenseEntry item);

    public String getCurrencyCode() {
        return currencyCode;
    }

    public double getTotal() {
        return total;
    }

    public List<String> getPersonNames() {
        return personNames;
    }

    public List<Double> getAmounts() {
        return amounts;
    }

    public List<S> getPersons() {
        return persons;
    }

    /**
     * Example: amounts 3 and 7 with a total of 10 give 10, or 20 when includeTotal is true.
     */
    public double sumAmounts(boolean includeTotal) {
        double result = 0;
        for ( double amount : getAmounts() ) {
            result += amount;
        }
        if ( includeTotal ) {
            result += getTotal();
        }
        return result;
    }

    /**
     * Keeps the current source currency between setSource and convert calls, so one instance
     * converts a series of amounts from the same expense into the target currency.
     */
    static class ConvertingAccumulator {

        private final CurrencyConverter converter;
        private final String targetCurrency;
        private String currentSource;

        ConvertingAccumulator(Map<String, ? extends Number> currencyRates, String targetCurrency) {
            this.converter = new CurrencyConverter(currencyRates);
            this.targetCurrency = targetCurrency;
        }

        void setSource(String currencyCode) {
            this.currentSource = currencyCode;
        }

        double convert(double amount) {
            return converter.convert(currentSource, targetCurrency, amount);
        }
    }

}
