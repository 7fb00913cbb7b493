/*
 * Date row of the payment form, titled with the builder's label.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import java.util.Date;

class PaymentDateRow extends DatePickerField {

    final PaymentRowsBuilder owner;

    PaymentDateRow(PaymentRowsBuilder owner, Context context, Date dateValue) {
        super(context, dateValue);
        this.owner = owner;
    }

    @Override
    public void onContentClicked() {
        // The date-picker event is logged only while the payment is new; the picker opens through
        // the superclass either way.
        if (owner.fragment.getPayment().isNew()) {
            Analytics.logDatePickerOpened(true);
        }

        super.onContentClicked();
    }

    @Override
    public CharSequence getTitle() {
        return owner.label;
    }
}
