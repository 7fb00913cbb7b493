/*
 * Adds the payer row and then the portions row to the expense form, and stores both on
 * ExpenseFragment so later code can reach them. Each row is filled right after it is visited.
 * Values come from saved state, or else from the editing model's items: several items are merged
 * into fractions weighted by amount, a single item is used as it is, and a new expense with no
 * portions is split equally among all persons.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the payer and portions rows. Values come from saved instance state when present,
 * otherwise from the expense being edited.
 */
class PayerPortionsRowBuilder implements Visitable {

    final ExpenseFragment owner;
    final ExpenseFragment.InstanceState source;

    PayerPortionsRowBuilder(ExpenseFragment owner, ExpenseFragment.InstanceState source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void accept(RowVisitor visitor) {
        ExpenseFragment.PayerRowItem payersRow = owner.new PayerRowItem();
        visitor.visit(payersRow);
        owner.payersRow = payersRow;
        String payer;
        Map<String, Number> pp;
        if (source != null) {
            payer = source.payer;
            // When state is present, its values are used as they are, even null ones, and the
            // editing model is not read.
            pp = source.payerAmounts;
        } else {
            payer = owner.getEditingModel().getPrimaryPayer();
            pp = owner.getEditingModel().getSecondaryPayers();
        }
        owner.payersRow.setPayer(payer);
        owner.payersRow.setPayerAmounts(pp);

        ExpenseFragment.PortionsRowItem portionsRow = owner.new PortionsRowItem();
        visitor.visit(portionsRow);
        owner.portionsRow = portionsRow;
        ExpenseEntry.PayerPortions portions = null;
        if (source != null) {
            portions = source.portions;
        } else {
            List<ExpenseEntry.ExpenseItem> transactions = owner.getEditingModel().getItems();
            // With several items, each person's share is weighted by item amount over the total.
            // Items of 30 and 10, fully assigned to A and B respectively, give A 0.75 and B 0.25.
            if (transactions.size() > 1) {
                // The sum covers all items, so each share is a fraction of the whole expense; if
                // the amounts total 0, each division gives NaN or an infinity.
                double sum = 0.0;
                for (ExpenseEntry.ExpenseItem it : transactions) {
                    sum += it.getAmount();
                }
                AmountAccumulator acc = new AmountAccumulator();
                for (ExpenseEntry.ExpenseItem it : transactions) {
                    double amount = it.getAmount();
                    for (Map.Entry<String, Number> entry : it.getPortions().getPortions().entrySet()) {
                        // A person who appears in several items collects the sum of their weighted
                        // portions under their key in the accumulator.
                        acc.add(entry.getKey(), amount * entry.getValue().doubleValue() / sum);
                    }
                }
                portions = new ExpenseEntry.PayerPortions(ExpenseEntry.PayerPortions.PortionType.Fractions, acc.toMap());
            } else if (transactions.size() == 1) {
                // A single item's portions keep their own type instead of being converted to
                // fractions; with no items, portions stays null.
                portions = transactions.get(0).getPortions();
            }
        }
        // A new entry with no portions is split equally. Four persons get 0.25 each.
        if (portions == null && owner.getEditingModel().isNew()) {
            // Default to equal fractions for everyone
            Map<String, Number> shares = new HashMap<>();
            // An empty persons list gives an empty shares map, because the loop adds nothing.
            double denom = owner.persons.size();
            Double defaultValue = 1.0 / denom;
            for (final Person p : owner.persons) {
                shares.put(p.getGlobalId(), defaultValue);
            }
            portions = new ExpenseEntry.PayerPortions(ExpenseEntry.PayerPortions.PortionType.Fractions, shares);
        }
        // An existing expense without items and without saved state reaches this call with null.
        owner.portionsRow.setPortions(portions);
    }
}
