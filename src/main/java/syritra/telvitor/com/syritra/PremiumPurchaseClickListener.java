/*
 * Handles the premium purchase button: it records the purchase start with the dialog's origin,
 * closes the dialog and launches the billing purchase flow for the fragment's activity.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class PremiumPurchaseClickListener implements View.OnClickListener {
    private final PremiumDialogFragment fragment;

    PremiumPurchaseClickListener(PremiumDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.trackPurchaseStarted(fragment.getSource());
        fragment.dismiss();
        BillingManager billingManager = BillingManager.getInstance();
        billingManager.launchPurchaseFlow(fragment.getActivity());
    }
}
