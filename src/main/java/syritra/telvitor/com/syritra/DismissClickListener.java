/*
 * Closes the dialog it was given when the view is clicked; the invite dialog attaches it to its
 * later button.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    private final InviteDialogShowListener owner;
    private final DialogInterface dialog;

    DismissClickListener(InviteDialogShowListener owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
