/*
 * Dialog button listener that passes the EditText's current text to an input callback, if one was
 * supplied.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputDialogClickListener implements DialogInterface.OnClickListener {
    final Dialogs.InputCallback callback;
    final EditText input;

    InputDialogClickListener(Dialogs.InputCallback callback, EditText input) {
        this.callback = callback;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null callback makes the click do nothing, whichever button was pressed.
        if (callback != null) {
            callback.onInput(input.getText().toString());
        }
    }
}
