/*
 * Submits the join-group form when the keyboard's Done action fires.
 */
package syritra.telvitor.com.syritra;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class JoinGroupEditorListener implements TextView.OnEditorActionListener {
  final JoinGroupActivity activity;

  JoinGroupEditorListener(JoinGroupActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
    if (id == EditorInfo.IME_ACTION_DONE) {
      activity.joinGroup();
      return true;
    }
    // Other actions return false, so the text view handles them as usual.
    return false;
  }
}
