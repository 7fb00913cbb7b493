/*
 * A dialog whose back press first clears focus in the payers list and notifies the fragment's
 * listener, then dismisses as usual.
 */
package syritra.telvitor.com.syritra;

import android.app.Dialog;
import android.content.Context;

class DismissableDialog extends Dialog {
    private final PayersFragment owner;

    DismissableDialog(PayersFragment owner, Context context, int themeResId) {
        super(context, themeResId);

        this.owner = owner;
    }

    @Override
    public void onBackPressed() {
        owner.payersList.clearFocus();
        owner.notifyListener();
        super.onBackPressed();
    }
}
