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
    public void onRowClick() {
        if (this.parent.owner.getEditingDb().isTrackingEnabled()) {
            Analytics.trackCurrencyPicker(false);
        }

        Intent intent = CurrencyActivity.createIntent(this.parent.owner.i(), this.parent.owner.paidByRow.getCurrencyCode(), this.parent.owner.getEditingModel().getLabel());
        this.parent.owner.startActivityForResult(intent, 1);
    }
}
