/*
 * Asks the payment screen's amount field for focus once, just before the view is first drawn.
 */
package syritra.telvitor.com.syritra;

import android.view.View;
import android.view.ViewTreeObserver;

class LayoutReadyListener
        implements ViewTreeObserver.OnPreDrawListener {

    final PaymentFragment owner;
    final View  view;

    LayoutReadyListener(PaymentFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver obs = view.getViewTreeObserver();
        // Unregisters itself first so that the focus request runs on only one pre-draw pass.
        obs.removeOnPreDrawListener(this);
        if (owner.amountField != null) {
            owner.amountField.requestAmountFocus();
        }
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
