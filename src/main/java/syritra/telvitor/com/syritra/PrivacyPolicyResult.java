/*
 * Immutable bundle built by PolicyResultForwarder from one model result; its fields hold exactly
 * the result string and the error the model passed.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

/**
 * Holds the activity, the text and the error together.
 */
class PrivacyPolicyResult {
  final ModelException error;
  final PrivacyPolicyActivity activity;
  final String text;

  PrivacyPolicyResult(PrivacyPolicyActivity activity, String text, ModelException error) {
    this.activity = activity;
    this.text = text;
    this.error = error;
  }
}
