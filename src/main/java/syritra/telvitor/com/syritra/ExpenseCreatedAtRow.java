/*
 * Read-only row for an existing expense that shows its creation date, titled with the created_at
 * string resolved through the builder's fragment.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import java.util.Date;

class ExpenseCreatedAtRow extends DatePickerField {

    final ExpenseRowsBuilder owner;

    ExpenseCreatedAtRow(ExpenseRowsBuilder owner, Context context, Date dateValue) {
        super(context, dateValue);
        this.owner = owner;
    }

    @Override
    public CharSequence getTitle() {
        return owner.fragment.getString(R.string.created_at);
    }
}
