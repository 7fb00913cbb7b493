/*
 * Finishes setting up the feedback dialog once it is shown. It puts the app name into the text and
 * wires the four buttons. Each button listener gets this object, whose mode and prefs it reads,
 * and the dialog interface it uses to dismiss the dialog. The views are looked up in onShow, when
 * the dialog's content has been created.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

final class FeedbackDialogShowListener implements DialogInterface.OnShowListener {

    final AlertDialog dialog;
    final Context context;
    final FeedbackHelper.FeedbackTrigger mode;
    final FeedbackHelper.FeedbackPrefs prefs;

    FeedbackDialogShowListener(AlertDialog dialog, Context context, FeedbackHelper.FeedbackTrigger mode, FeedbackHelper.FeedbackPrefs prefs) {
        this.dialog = dialog;
        this.context = context;
        this.mode = mode;
        this.prefs = prefs;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        TextView label = (TextView)dialog.findViewById(R.id.feedback_text);
        // Every occurrence of the placeholder string in the label is replaced with app_name, so a
        // placeholder written twice yields the name twice.
        String text = label.getText().toString().replace(
                context.getString(R.string.feedback_alert_app_name_placeholder),
                context.getString(R.string.app_name)
        );
        label.setText(text);

        dialog.findViewById(R.id.feedback_rate).setOnClickListener(new RateClickListener(this, dialogInterface));
        dialog.findViewById(R.id.feedback_email).setOnClickListener(new EmailClickListener(this, dialogInterface));
        dialog.findViewById(R.id.feedback_do_not_show_again).setOnClickListener(new DoNotShowAgainClickListener(this, dialogInterface));
        dialog.findViewById(R.id.feedback_later).setOnClickListener(new LaterClickListener(this, dialogInterface));
    }
}
