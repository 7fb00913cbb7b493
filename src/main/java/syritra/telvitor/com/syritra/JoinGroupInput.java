/*
 * Presents a plain EditText as the join screen's code input: it returns the typed text and the
 * view, and focusInput focuses the field and opens the keyboard for the host activity.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import app.util.helpers.KeyboardHelper;

class JoinGroupInput implements JoinGroupActivity.CodeInput {
    private final JoinGroupActivity activity;
    private final EditText editText;
    private final Activity hostActivity;

    JoinGroupInput(JoinGroupActivity activity, EditText input, Activity hostActivity) {
        this.activity = activity;
        editText = input;
        this.hostActivity = hostActivity;
    }

    @Override
    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public View getView() {
        return editText;
    }

    @Override
    public void focusInput() {
        // Must precede requestFocus, which does not take focus in touch mode unless the view is
        // focusable in touch mode.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        KeyboardHelper.showKeyboard(hostActivity);
    }
}
