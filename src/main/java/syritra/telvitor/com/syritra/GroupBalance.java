/*
 * Computes per-person balances for a group in its default currency from its expense entries.
 * Payers are credited what they paid, sharers are debited their shares, and the totals end in an
 * unmodifiable map keyed by person global id. The filter bits and an optional predicate choose
 * which entries, and which parts of each entry, count.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.telvitor.groupmodel.Group;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.util.Predicate;
import app.util.Stopwatch;

public class GroupBalance {

    private String currencyCode;
    private Map<String, Double> balances;

    /**
     * Rejects a null or empty code. The balances are copied into an unmodifiable map, so later
     * changes to the caller's map do not show through, and getBalances cannot alter them.
     */
    private GroupBalance(String currencyCode, Map<String, Double> balances) {
        if (currencyCode == null || currencyCode.length() == 0) {
            throw new IllegalArgumentException("No currency code supplied");
        }
        this.currencyCode = currencyCode;
        this.balances = Collections.unmodifiableMap(new HashMap<>(balances));
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public Map<String, Double> getBalances() {
        return this.balances;
    }

    /**
     * Looks the person up by global id, the key used for balances.
     */
    public double getBalance(Person person) {
        return this.getBalance(person.getGlobalId());
    }

    public double getBalance(String personId) {
        Double balance = this.balances.get(personId);
        // A person with no entry in the map has balance 0.0, e.g. someone who neither paid nor
        // shared.
        return balance != null ? balance : 0.0;
    }

    public static GroupBalance calculate(Group group, int filter) {
        return calculate(group, filter, null /* entryFilterMatcher */);
    }

    public static GroupBalance calculate(Group group, int filter, Predicate<ExpenseEntry> entryFilterMatcher) {
        List<ExpenseEntry> entries = group.getObjects(ExpenseEntry.class);
        List<Person> persons = group.getObjects(Person.class);
        Stopwatch stopwatch = Stopwatch.start();

        GroupInfo groupInfo = ModelUtilities.getGroupInfo(group);
        // Without group info the result is labeled "?" and an empty rate map is used, so the
        // constructor's code check still passes.
        String baseCurrencyCode = groupInfo != null ? groupInfo.getDefaultCurrencyCode() : null;
        Map<String, ? extends Number> currencyRates = groupInfo != null ? groupInfo.getCurrencyRates() : null;

        if (baseCurrencyCode == null) {
            baseCurrencyCode = "?";
        }
        if (currencyRates == null) {
            currencyRates = new HashMap<>();
        }

        CurrencyConverter converter = new CurrencyConverter(currencyRates);
        // Factor from the rates' base currency into the group's default currency; it is combined
        // below with each entry's own factor.
        double rateToGroupCurrency = converter.fromBaseCurrency(baseCurrencyCode, 1.0);

        AmountAccumulator accu = new AmountAccumulator();
        for (ExpenseEntry expense : entries) {
            // Flag 1 skips payment entries.
            if ((filter & 1) != 0
                    && expense.getType() == ExpenseEntry.EntryType.Payment) {
                continue;
            }
            if (entryFilterMatcher != null && !entryFilterMatcher.test(expense)) {
                continue;
            }

            // Sum of all item amounts, still in the entry's own currency.
            double total = 0.0;
            List<ExpenseEntry.ExpenseItem> items = expense.getItems();
            for (ExpenseEntry.ExpenseItem item : items) {
                total += item.getAmount();
            }
            String expenseCurrencyCode = expense.getCurrencyCode();
            double rateToBaseCurrency = converter.toBaseCurrency(expenseCurrencyCode, 1.0);
            // One factor per entry converts its amounts from its own currency into the group
            // currency.
            double rateToGroupBase = rateToBaseCurrency * rateToGroupCurrency;

            // Compute the primary amount (skipped with flag 4).
            if ((filter & 4) == 0) {
                String primaryPayerId = expense.getPrimaryPayer();
                if (primaryPayerId != null) {
                    // The primary payer is credited the whole entry total, including parts that
                    // secondary payers covered; those parts are taken back below.
                    accu.add(primaryPayerId, total * rateToGroupBase);
                }
            }

            // Compute the additional secondary amounts (flag 8 skips adding them).
            Map<String, Number> amountsBySecondaryPayer = expense.getSecondaryPayers();
            if (amountsBySecondaryPayer != null) {
                for (Map.Entry<String, Number> pair : amountsBySecondaryPayer.entrySet()) {
                    double secondaryAmount = pair.getValue().doubleValue() * rateToGroupBase;
                    if ((filter & 8) == 0) {
                        accu.add(pair.getKey(), secondaryAmount);
                    }
                    // Each secondary amount is also debited from the primary payer, so the primary
                    // keeps only what they paid themselves. Example at rate 1: total 30 with
                    // secondary payer B at 12 gives A +30 -12 = +18 and B +12.
                    if ((filter & 4) == 0 && expense.getPrimaryPayer() != null) {
                        accu.subtract(expense.getPrimaryPayer(), secondaryAmount);
                    }
                }
            }

            // Compute the shares (skipped with flag 2).
            if ((filter & 2) == 0) {
                for (ExpenseEntry.ExpenseItem item : items) {
                    double subtotal = item.getAmount();

                    for (Map.Entry<String, Double> pair : item.getAmountsByPayer().entrySet()) {
                        double share = pair.getValue() * rateToGroupBase;
                        // Each share is debited from its person. Continuing the example with one
                        // item of 30 split 10 each among A, B and C: A ends at +8, B at +2 and C
                        // at -10, summing to zero.
                        accu.subtract(pair.getKey(), share);
                    }
                }
            }
        }

        stopwatch.log(Log.VERBOSE, "Balance", "Calculation of balance took");

        // The constructor copies the accumulated sums into the immutable balance map.
        return new GroupBalance(baseCurrencyCode, accu.toMap());
    }
}
