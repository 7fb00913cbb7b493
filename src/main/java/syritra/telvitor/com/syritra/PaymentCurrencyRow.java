/*
 * Currency field of the payment editor set up by PaymentFieldsSetup. A click opens
 * CurrencyActivity from the owning screen with the current code and the group, and the result
 * returns to that screen under request code 1.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;

/**
 * Currency row of the payment editor; a click opens the currency screen.
 */
class PaymentCurrencyRow extends CurrencySelectionBase {

    final PaymentFieldsSetup owner;

    PaymentCurrencyRow(PaymentFieldsSetup owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onContentClicked() {
        // Opening is logged only for new payments, as the date picker is.
        if (owner.screen.getPayment().isNew()) {
            Analytics.logCurrencyOpened(true);
        }

        // Started with request code 1, passing the selection's current currency code and the
        // group.
        Intent intent = CurrencyActivity.createIntent(
                owner.screen.getActivity(),
                getCurrencyCode(),
                owner.screen.getEditingContext().getGroup());
        owner.screen.startActivityForResult(intent, 1);
    }
}
