/*
 * Builds the payment form's amount and currency rows when the grouped list visits it, preferring
 * saved state over the payment's own data. Both rows are stored on PaymentFragment, and the
 * currency row is also added to its item list.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.List;

class PaymentFieldsSetup implements Visitable {
    final PaymentFragment screen;
    final PaymentFragment.SavedState state;
    final List items;
    final CurrencyInfo currencyInfo;

    PaymentFieldsSetup(PaymentFragment screen, PaymentFragment.SavedState state, List items, CurrencyInfo currencyInfo) {
        this.screen = screen;
        this.state = state;
        this.items = items;
        this.currencyInfo = currencyInfo;
    }

    @Override
    public void accept(RowVisitor visitor) {
        double amount;
        if (this.state != null) {
            amount = this.state.amount;
        }
        else if (this.items.size() > 0) {
            // Only the first item's amount is used, e.g. items worth 30.0 and 5.0 give 30.0; every
            // element must be an ExpenseEntry.ExpenseItem or the cast fails.
            amount = ((ExpenseEntry.ExpenseItem) this.items.get(0)).getAmount();
        }
        else {
            amount = 0.0;
        }

        CurrencyAmountRow amountRow = new CurrencyAmountRow(this.screen.getString(R.string.amount), amount, this.currencyInfo, true);
        visitor.visit(amountRow);
        this.screen.amountField = amountRow;

        PaymentCurrencyRow currencyRow = new PaymentCurrencyRow(this, this.screen.getActivity());
        visitor.visit(currencyRow);
        this.screen.currencyField = currencyRow;
        String currency;
        if (this.state != null) {
            currency = this.state.currency;
        }
        else {
            currency = this.screen.getPayment().getCurrencyCode();
        }

        this.screen.currencyField.setCurrencyCode(currency);
        this.screen.addItem(this.screen.currencyField);
    }
}
