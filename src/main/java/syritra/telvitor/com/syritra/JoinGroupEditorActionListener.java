/*
 * Editor listener that treats the keyboard's Done action as submitting the code. It calls
 * onCodeEntered on the input and reports the action as handled, leaving every other action to the
 * default handling.
 */
package syritra.telvitor.com.syritra;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class JoinGroupEditorActionListener implements TextView.OnEditorActionListener {

    final JoinGroupActivity.CodeInputBase input;

    JoinGroupEditorActionListener(JoinGroupActivity.CodeInputBase input) {
        this.input = input;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            input.onCodeEntered();

            return true;
        }

        return false;
    }
}
