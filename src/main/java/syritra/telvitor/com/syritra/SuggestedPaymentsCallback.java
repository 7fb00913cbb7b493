/*
 * Finishes a save of selected suggested payments by showing the error or removing each saved
 * payment from the list.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import java.util.List;

class SuggestedPaymentsCallback
        implements ErrorCallback {

    final SuggestedPaymentsClickListener listener;
    final List selected;
    final List items;

    SuggestedPaymentsCallback(SuggestedPaymentsClickListener listener, List selected, List items) {
        this.listener = listener;
        this.selected = selected;
        this.items = items;
    }

    @Override
    public void onError(ModelException ex) {
        // Refreshing is cleared on both success and failure.
        listener.activity.refreshing = false;
        if (ex != null) {
            listener.activity.showError(ExceptionMapper.toAppException(ex));
        } else {
            for (SuggestedPaymentsActivity.SuggestedPayment payment : (List<SuggestedPaymentsActivity.SuggestedPayment>) selected) {
                // Payments that are no longer in the list are skipped; each removal reports its
                // index at that moment, so the adapter stays in step as indices shift.
                int index = items.indexOf(payment);
                if (index < 0) {
                    continue;
                }
                items.remove(index);
                listener.activity.recyclerView.getAdapter().notifyItemRemoved(index);
            }
            // Updates the activity's state once every selected payment has been handled.
            listener.activity.updateState(false);
        }
    }
}
