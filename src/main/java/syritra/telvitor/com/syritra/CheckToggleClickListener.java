/*
 * Click listener for a payment row that flips the row's checkbox when the row is clicked; it keeps
 * the holder and the activity, but touches only the checkbox.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class CheckToggleClickListener implements View.OnClickListener {

    final SuggestedPaymentsActivity.PaymentRowHolder holder;
    final SuggestedPaymentsActivity activity;

    CheckToggleClickListener(SuggestedPaymentsActivity.PaymentRowHolder holder, SuggestedPaymentsActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
    }
}
