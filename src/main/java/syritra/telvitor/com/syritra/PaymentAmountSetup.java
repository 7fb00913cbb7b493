package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

class PaymentAmountSetup implements Visitable {
    final ExpenseFragment owner;
    final ExpenseFragment.InstanceState state;
    final Currency2 currencyInfo;

    PaymentAmountSetup(ExpenseFragment owner, ExpenseFragment.InstanceState state, Currency2 currencyInfo) {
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
            for (ExpenseEntry.ExpenseItem item : this.owner.getEditingModel().getItems()) {
                amount += item.getAmount();
            }
        }

        CurrencyAmountRow amountRow = new CurrencyAmountRow(this.owner.getString(R.string.amount), amount, this.currencyInfo, false);
        visitor.visit(amountRow);
        this.owner.amountRow = amountRow;
        CurrencyRow currencyRow = new CurrencyRow(this, this.owner.getActivity());
        visitor.visit(currencyRow);
        this.owner.paidByRow = currencyRow;
        String currency;
        if (this.state != null) {
            currency = this.state.paidBy;
        }
        else {
            currency = this.owner.getEditingModel().getCurrencyCode();
        }

        this.owner.paidByRow.setCurrencyCode(currency);
        this.owner.addItem(this.owner.paidByRow);
    }
}
