/*
 * Handles the rate button of a rating prompt. It records the RATE action under the parent's mode,
 * marks the preferences as rated, dismisses the dialog, and then opens the store page.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;
import android.view.View;

class RateClickListener implements View.OnClickListener { RateClickListener(FeedbackDialogShowListener parent, DialogInterface dialog) {
    this.parent = parent;
    this.dialog = dialog;
}

    @Override
    public void onClick(View v) {
        Analytics.trackRatingPrompt(parent.mode, Analytics.RatingPromptAction.RATE);
        parent.prefs.markRated();
        dialog.dismiss();
        FeedbackHelper.openStorePage(parent.context);
    }

    final FeedbackDialogShowListener parent;
    final DialogInterface dialog;
}
