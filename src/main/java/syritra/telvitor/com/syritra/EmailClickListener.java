/*
 * Handles the email button of a rating prompt. It records the EMAIL action under the parent's
 * mode, dismisses the dialog, and then starts a support email using the parent's context.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;
import android.view.View;

class EmailClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Analytics.trackRatingPrompt(parent.mode, Analytics.RatingPromptAction.EMAIL);
        dialog.dismiss();
        FeedbackHelper.sendSupportEmail(parent.context);
    }

    EmailClickListener(FeedbackDialogShowListener parent, DialogInterface dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    final FeedbackDialogShowListener parent;
    final DialogInterface dialog;
}
