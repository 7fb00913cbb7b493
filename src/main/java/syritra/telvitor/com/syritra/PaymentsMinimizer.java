package syritra.telvitor.com.syritra;

import android.util.Log;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Turns group balances into the fewest payments that settle them. All comparisons use a tolerance
 * of 0.001.
 */
class PaymentsMinimizer {
    static List<ExpenseEntry> minimize(GroupBalance balance) {
        Map<String, Double> balances = balance.getBalances();

        List<String> names = new ArrayList<>(balances.keySet());
        // Names are sorted so the search visits people in a fixed order, which keeps the result
        // stable.
        Collections.sort(names);

        List<Balance> creditors = new ArrayList<>();
        List<Balance> debtors = new ArrayList<>();
        double diffFromZero = 0.0;
        for (String name : names) {
            double value = balances.get(name);
            diffFromZero += value;

            (value > 0.0 ? creditors : debtors).add(new Balance(name, value));
        }

        // The balances have to add up to zero, otherwise no payments can settle them.
        if (Math.abs(diffFromZero) > 0.001) {
            Log.e("PaymentsMinimizer", "Payments could not be calculated. The balance does not add up to 0.0");
            throw new IllegalArgumentException("The balance does not add up to 0.0");
        }

        // A starting bound that the search always beats when it finishes. For A +30, B -10, C -20
        // the bound is 3, and the search finds B→A 10 and C→A 20.
        int maxCount = creditors.size() + debtors.size();

        app.util.Stopwatch timer = app.util.Stopwatch.start();
        List<Transfer> transfers = search(creditors, debtors, maxCount, new Stopwatch());
        timer.log("PaymentsMinimizer", "Calculating payments took");

        // search returns null when it times out before finding any result.
        if (transfers == null) {
            Analytics.logWarning("PaymentsMinimizer", "Unexpectedly received null for payments");
            return new ArrayList<>();
        }

        List<ExpenseEntry> result = new ArrayList<>();
        for (Transfer transfer : transfers) {
            double amount = transfer.amount;
            String from = transfer.from;
            String to = transfer.to;

            ExpenseEntry transaction = new ExpenseEntry();
            transaction.setType(ExpenseEntry.EntryType.Payment);
            transaction.setCurrencyCode(balance.getCurrencyCode());
            transaction.setPrimaryPayer(from);
            transaction.setItems(java.util.Collections.singletonList(
                    new ExpenseEntry.ExpenseItem(null, amount,
                            new ExpenseEntry.PayerPortions(to))));
            result.add(transaction);
        }

        return result;
    }

    private static class Stopwatch {
        int count = 0;
        long elapsedMillis() { return new Date().getTime() - started.getTime(); }
        private Date started = new Date();
    }

    /**
     * The heart of the algorithm. Finds the minimum group of transactions that will settle all the accounts.
     *
     * @param creditors people who are owed money. Changed during the search and restored afterwards.
     * @param debtors people who owe money. Changed during the search and restored afterwards.
     * @param bestPayments a result must have fewer transactions than this
     * @param stopwatch number of iterations so far and the time since the search started.
     *
     * @return the minimum group of transactions, or null if none with fewer than bestPayments transactions was found.
     */
    private static List<Transfer> search(List<Balance> creditors, List<Balance> debtors, int bestPayments, Stopwatch stopwatch) {
        // Counts people who still have money to settle.
        int creditorDimension = 0;
        for (Balance c : creditors) {
            if (c.getAbsoluteRemaining() > 0.001) ++creditorDimension;
        }

        int debtorDimension = 0;
        for (Balance d : debtors) {
            if (d.getAbsoluteRemaining() > 0.001) debtorDimension++;
        }

        // Everyone is settled, so no more transfers are needed.
        if (creditorDimension + debtorDimension == 0) return new ArrayList<>();
        // Each unsettled person needs at least one transfer, so max(creditors, debtors) is a lower
        // bound. If it reaches bestPayments, no better result exists here.
        if (Math.max(creditorDimension, debtorDimension) >= bestPayments) return null;

        List<Transfer> result = null;
        for (int i = 0; i < debtors.size(); ++i) {
            Balance debtor = debtors.get(i);

            if (debtor.getAbsoluteRemaining() <= 0.001) continue;

            for (int j = 0; j < creditors.size(); ++j) {
                Balance creditor = creditors.get(j);

                if (creditor.getAbsoluteRemaining() <= 0.001) continue;
                // Only the empty result is shorter than one transfer, and that case returned
                // earlier. A one-transfer result therefore cannot be beaten.
                if (result != null && result.size() <= 1) return result;

                // Manage a timeout. This will kill too long sessions.
                {
                    // Stops after 40000 calls. Past 1000 calls, every 2500th call also checks
                    // whether 2000 ms have passed. Returns the best result so far, which may be
                    // null.
                    if (stopwatch.count > 40000 || (stopwatch.count >= 1000 && stopwatch.count % 2500 == 0 && stopwatch.elapsedMillis() > 2000)) {
                        return result;
                    }

                }

                // Moves as much as both sides allow, so at least one of them is fully settled. For
                // debtor -10 and creditor +30, 10 moves and the debtor reaches 0.
                double amount = Math.min(debtor.getAbsoluteRemaining(), creditor.getAbsoluteRemaining());

                debtor.remaining += amount;
                creditor.remaining -= amount;

                List<Transfer> recursiveResult = result;
                // This step adds one transfer, so the rest must fit in one fewer than the current
                // best.
                int maximumAllowed = bestPayments - 1;
                if (result != null) maximumAllowed = result.size() - 1;

                ++stopwatch.count;
                List<Transfer> nextAttempt = search(creditors, debtors, maximumAllowed, stopwatch);
                if (nextAttempt != null && nextAttempt.size() < maximumAllowed) {
                    recursiveResult = nextAttempt;
                    recursiveResult.add(0, new Transfer(debtor.name, creditor.name, amount));
                }

                // Undo the last step. Next steps will start with the current distribution of balances.
                debtor.remaining -= amount;
                creditor.remaining += amount;

                result = recursiveResult;
            }
        }

        return result;
    }

    /**
     * One balance with money left to distribute
     */
    private static class Balance {
        final String name;
        final double initial;
        double remaining;

        Balance(String name, double initial) {
            this.name = name;
            this.initial = initial;
            this.remaining = initial;
        }

        double getAbsoluteRemaining() {
            return Math.abs(remaining);
        }
    }

    /**
     * Represents a money transfer from a "from" person to a "to" recipient
     */
    private static class Transfer {
        final String from;
        final String to;
        final double amount;

        Transfer(String from, String to, double amount) {
            this.from = from;
            this.to = to;
            this.amount = amount;
        }
    }
}
