/*
 * Date row of the expense form, titled with the builder's label.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import java.util.Date;

class ExpenseDateRow extends DatePickerField {

    final ExpenseRowsBuilder owner;

    ExpenseDateRow(ExpenseRowsBuilder owner, Context context, Date dateValue) {
        super(context, dateValue);
        this.owner = owner;
    }

    @Override
    public void onContentClicked() {
        // The date-picker event is logged only while the expense being edited is new; the picker
        // opens through the superclass either way.
        if (owner.fragment.getEditingModel().isNew()) {
            Analytics.logDatePickerOpened(false);
        }

        super.onContentClicked();
    }

    @Override
    public CharSequence getTitle() {
        return owner.label;
    }
}
