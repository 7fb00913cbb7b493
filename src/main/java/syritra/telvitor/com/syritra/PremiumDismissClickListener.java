/*
 * Dismisses the premium dialog when the cancel button is clicked, without sending any analytics
 * event.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class PremiumDismissClickListener implements View.OnClickListener {
    private final PremiumDialogFragment fragment;

    PremiumDismissClickListener(PremiumDialogFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
