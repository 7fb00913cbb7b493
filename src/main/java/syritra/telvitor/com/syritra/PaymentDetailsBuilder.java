/*
 * Emits the payer and recipient rows of a payment form to a row visitor, stores each row on the
 * owning fragment and preselects a name in each. Saved state, when present, decides both
 * selections. Otherwise the payer comes from the payment and the recipient from the first
 * transaction.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.List;

class PaymentDetailsBuilder implements Visitable {

    final PaymentFragment owner;
    final PaymentFragment.SavedState state;
    final List transactions;

    PaymentDetailsBuilder(PaymentFragment owner, PaymentFragment.SavedState state, List transactions) {
        this.owner = owner;
        this.state = state;
        this.transactions = transactions;
    }

    @Override
    public void accept(RowVisitor visitor) {

        PaymentFromRow paidByField = new PaymentFromRow(this);
        visitor.visit(paidByField);
        owner.paidByField = paidByField;
        String selectedName = state != null ? state.payer : owner.getPayment().getPrimaryPayer();
        owner.paidByField.setSelected(selectedName);

        PaymentToRow paidToField = new PaymentToRow(this);
        visitor.visit(paidToField);
        owner.paidToField = paidToField;
        selectedName = null;
        if (state != null) {
            selectedName = state.recipient;
        } else if (transactions.size() > 0) {
            ExpenseEntry.PayerPortions portions = ((ExpenseEntry.ExpenseItem)transactions.get(0)).getPortions();
            // A recipient is preselected only when the first transaction's portions hold exactly
            // one name. With two or more names, or with no transactions, it stays null.
            if (portions.getPortions().size() == 1) {
                selectedName = portions.getPortions().keySet().iterator().next();
            }
        }
        owner.paidToField.setSelected(selectedName);
    }
}
