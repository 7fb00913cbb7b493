/*
 * Gathers the selected payments, sets the activity's refreshing flag, and starts a single
 * saveObjects call with their ExpenseEntry objects.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the selected suggested payments in the group. SuggestedPaymentsCallback then takes
 * them off the list, or shows the error. A tap while a save runs is ignored.
 */
class SuggestedPaymentsClickListener implements View.OnClickListener {

    final SuggestedPaymentsActivity activity;

    SuggestedPaymentsClickListener(SuggestedPaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        List<SuggestedPaymentsActivity.SuggestedPayment> items = activity.getPayments();
        if (activity.refreshing || items == null) return;

        List<SuggestedPaymentsActivity.SuggestedPayment> selected = new ArrayList<>();
        // Kept in step with selected: the entries are what gets saved, while the selected wrappers
        // go to the callback.
        List<ExpenseEntry> entries = new ArrayList<>();
        for (SuggestedPaymentsActivity.SuggestedPayment payment : items) {
            if (payment.selected) {
                selected.add(payment);
                entries.add(payment.payment);
            }
        }
        // With nothing selected, no save starts and refreshing stays unset.
        if (selected.isEmpty()) return;

        // Set before saveObjects is called, so a tap while the save runs returns at the check
        // above.
        activity.refreshing = true;
        activity.store.saveObjects(entries, new SuggestedPaymentsCallback(this, selected, items));
    }
}
