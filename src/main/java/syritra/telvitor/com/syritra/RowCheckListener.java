/*
 * Reacts to a payer row's checkbox. While the fragment is editing, it shows or hides the row's
 * amount field, records the row's inclusion in the payers model at its fixed index and refreshes
 * row visibility.
 */
package syritra.telvitor.com.syritra;

import android.view.View;
import android.widget.CompoundButton;

class RowCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PayersFragment owner;
    private final PayerRow row;
    private final int index;

    RowCheckListener(PayersFragment owner, PayerRow row, int index) {
        this.owner = owner;
        this.row = row;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Outside editing, the change is ignored and the model is not updated.
        if (owner.editing) {
            owner.payersList.clearFocus();
            if (isChecked) {
                row.getAmountContainer().setVisibility(View.VISIBLE);
            } else {
                row.getAmountContainer().setVisibility(View.GONE);
            }
            owner.payersModel.setIncluded(index, isChecked);
            owner.updateRowVisibility();
        }
    }
}
