/*
 * Handles the feedback dialog's do-not-show-again button: it records the choice in analytics under
 * the dialog's trigger mode, marks the refusal in the feedback preferences, then dismisses the
 * dialog.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;
import android.view.View;

class DoNotShowAgainClickListener implements View.OnClickListener {

    final FeedbackDialogShowListener parent;
    final DialogInterface dialog;

    DoNotShowAgainClickListener(FeedbackDialogShowListener parent, DialogInterface dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Analytics.trackRatingPrompt(parent.mode, Analytics.RatingPromptAction.DO_NOT_SHOW_AGAIN);
        parent.prefs.markRefused();
        dialog.dismiss();
    }
}
