/*
 * Handles the feedback dialog's later button: it records the LATER action for the dialog's trigger
 * mode and dismisses the dialog without changing the feedback preferences.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;
import android.view.View;

class LaterClickListener implements View.OnClickListener {

    final FeedbackDialogShowListener parent;
    final DialogInterface dialog;

    LaterClickListener(FeedbackDialogShowListener parent, DialogInterface dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Analytics.trackRatingPrompt(parent.mode, Analytics.RatingPromptAction.LATER);
        dialog.dismiss();
    }
}
