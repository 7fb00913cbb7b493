/*
 * Passes the whole text of the hidden code field to the input's updateDigits after every edit, so
 * the digit views always show the field's current content; the two earlier callbacks stay empty.
 */
package syritra.telvitor.com.syritra;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows every change of the hidden code field in the digit views.
 */
class CodeTextWatcher implements TextWatcher {
    final JoinGroupActivity.CodeInputBase input;

    CodeTextWatcher(JoinGroupActivity.CodeInputBase input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        input.updateDigits(s);
    }
}
