/*
 * Builds the expense form's amount and currency rows when the grouped list visits it. Saved
 * instance state, when present, wins over the edited expense model, and both rows are stored on
 * the owner fragment, where CurrencyRow later reads the current code.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

class PaymentAmountSetup implements Visitable {
    final ExpenseFragment owner;
    final ExpenseFragment.InstanceState state;
    final CurrencyInfo currencyInfo;

    PaymentAmountSetup(ExpenseFragment owner, ExpenseFragment.InstanceState state, CurrencyInfo currencyInfo) {
        this.owner = owner;
        this.state = state;
        this.currencyInfo = currencyInfo;
    }

    @Override
    public void accept(RowVisitor visitor) {
        double amount = 0.0;
        if (this.state != null) {
            amount = this.state.amount;
        }
        else {
            // Without saved state the amount is the sum of all item amounts, e.g. items of 12.5
            // and 7.5 give 20.0; no items give 0.0.
            for (ExpenseEntry.ExpenseItem item : this.owner.getEditingModel().getItems()) {
                amount += item.getAmount();
            }
        }

        CurrencyAmountRow amountRow = new CurrencyAmountRow(this.owner.getString(R.string.amount), amount, this.currencyInfo, false);
        visitor.visit(amountRow);
        this.owner.amountRow = amountRow;
        CurrencyRow currencyRow = new CurrencyRow(this, this.owner.getActivity());
        visitor.visit(currencyRow);
        this.owner.currencyRow = currencyRow;
        String currency;
        if (this.state != null) {
            currency = this.state.currencyCode;
        }
        else {
            currency = this.owner.getEditingModel().getCurrencyCode();
        }

        this.owner.currencyRow.setCurrencyCode(currency);
        this.owner.addItem(this.owner.currencyRow);
    }
}
