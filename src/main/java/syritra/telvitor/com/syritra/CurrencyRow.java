/*
 * Currency row of the expense form; a tap opens CurrencyActivity with the currency now shown and
 * the edited group.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;

class CurrencyRow extends CurrencySelectionBase {
    final PaymentAmountSetup parent;

    CurrencyRow(PaymentAmountSetup parent, Context context) {
        super(context);
        this.parent = parent;
    }

    @Override
    public void onContentClicked() {
        if (this.parent.owner.getEditingModel().isNew()) {
            Analytics.logCurrencyOpened(false);
        }

        Intent intent = CurrencyActivity.createIntent(this.parent.owner.getActivity(), this.parent.owner.currencyRow.getCurrencyCode(), this.parent.owner.getEditingContext().getGroup());
        // The choice comes back to the owner fragment's activity-result handling under request
        // code 1.
        this.parent.owner.startActivityForResult(intent, 1);
    }
}
