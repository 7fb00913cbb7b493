package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;

/**
 * Action that opens the currency screen.
 */
class CurrencyMenuAction extends CurrencySelectionBase {

    final PaymentFieldsSetup owner;

    CurrencyMenuAction(PaymentFieldsSetup owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // Opening is logged only for archived groups.
        if (owner.screen.getGroup().isArchived()) {
            Analytics.logCurrencyOpened(true);
        }

        // Started with request code 1, passing the group id and the selection's current currency
        // code.
        Intent intent = CurrencyActivity.createIntent(
                owner.screen.i(),
                owner.screen.model.getGroupId(),
                owner.screen.getSelection().getCurrencyCode());
        owner.screen.a(intent, 1);
    }
}
