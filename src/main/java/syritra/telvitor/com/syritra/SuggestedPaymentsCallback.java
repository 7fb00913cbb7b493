package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import java.util.List;

class SuggestedPaymentsCallback
        implements ErrorCallback {

    final SuggestedPaymentsClickListener activity;
    final List selected;
    final List items;

    SuggestedPaymentsCallback(SuggestedPaymentsClickListener activity, List selected, List items) {
        this.activity = activity;
        this.selected = selected;
        this.items = items;
    }

    @Override
    public void onError(ModelException ex) {
        activity.activity.refreshing = false;
        if (ex != null) {
            activity.activity.showError(ExceptionMapper.toAppException(ex));
        } else {
            for (SuggestedPaymentsActivity.SuggestedPayment payment : (List<SuggestedPaymentsActivity.SuggestedPayment>) selected) {
                // The index is looked up again for each payment, because each removal shifts later
                // positions. Payments that are no longer listed are skipped.
                int index = items.indexOf(payment);
                if (index < 0) {
                    continue;
                }
                items.remove(index);
                activity.activity.recyclerView.getAdapter().notifyItemRemoved(index);
            }
            activity.activity.updateState(false);
        }
    }
}
