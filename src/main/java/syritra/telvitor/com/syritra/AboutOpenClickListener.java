/*
 * Opens the support e-mail through FeedbackHelper when the view is clicked, using the
 * AboutActivity given at construction.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Click listener that opens the support e-mail.
 */
class AboutOpenClickListener implements View.OnClickListener {
  final AboutActivity activity;

  AboutOpenClickListener(AboutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    FeedbackHelper.sendSupportEmail(activity);
  }
}
