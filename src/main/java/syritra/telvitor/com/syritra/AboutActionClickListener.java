package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Listener to be added to the interaction row starting the app's store page.
 */
class AboutActionClickListener implements View.OnClickListener {
  final AboutActivity activity;

  AboutActionClickListener(final AboutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    // The click is logged before the store page is opened.
    Analytics.logStoreClick();

    FeedbackHelper.openStorePage(activity);
  }
}
