/*
 * Copies a payment row's checkbox state into the activity's payment list at the row's adapter
 * position, then asks the activity to update its state.
 */
package syritra.telvitor.com.syritra;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

class PaymentCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SuggestedPaymentsActivity.PaymentRowHolder holder;
    final SuggestedPaymentsActivity activity;

    PaymentCheckedListener(SuggestedPaymentsActivity.PaymentRowHolder holder, SuggestedPaymentsActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = holder.getAdapterPosition();
        // NO_POSITION means the holder is not bound to a position, for example while its row is
        // being removed; the change is then ignored.
        if (position != RecyclerView.NO_POSITION) {
            activity.getPayments().get(position).selected = isChecked;

            activity.updateState(true);
        }
    }
}
