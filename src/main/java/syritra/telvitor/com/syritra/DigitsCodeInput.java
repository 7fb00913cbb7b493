/*
 * Code input of JoinGroupActivity whose completion hook calls the activity's joinGroup; the
 * constructor passes the host activity and the dialog container on to CodeInputBase.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Entering a code here starts the join, the same way the Done key does.
 */
class DigitsCodeInput extends JoinGroupActivity.CodeInputBase {

  final JoinGroupActivity activity;

  DigitsCodeInput(JoinGroupActivity activity, Activity hostActivity,
      ViewGroup dialogContext) {
    super(hostActivity, dialogContext);
    this.activity = activity;
  }

  @Override
  protected void onCodeEntered() {
    activity.joinGroup();
  }
}
