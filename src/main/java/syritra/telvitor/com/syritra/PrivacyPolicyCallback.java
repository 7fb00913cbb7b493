/*
 * Shows the result of loading the privacy policy. It hides the progress bar and shows either the
 * policy text or an error message, never both.
 */
package syritra.telvitor.com.syritra;

import android.text.Html;
import android.view.View;

import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class PrivacyPolicyCallback implements ResultCallback<String> {
  final PrivacyPolicyActivity activity;

  PrivacyPolicyCallback(PrivacyPolicyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(String policy, ModelException error) {
    activity.progressBar.setVisibility(View.GONE);
    activity.privacyText.setVisibility(error == null ? View.VISIBLE : View.GONE);
    activity.errorText.setVisibility(error != null ? View.VISIBLE : View.GONE);

    if (error != null) {
      // The model error is mapped to an app exception to get a message suited for display.
      String message = ExceptionMapper.toAppException(error).getDisplayMessage();
      activity.errorText.setText(message);
    } else {
      // The policy arrives as HTML and is rendered into styled text with Html.fromHtml.
      activity.privacyText.setText(Html.fromHtml(policy));
    }
  }
}
