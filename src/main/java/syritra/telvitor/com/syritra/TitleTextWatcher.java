/*
 * Only afterTextChanged acts: once each edit is applied, it sets the activity's titleView to the
 * field's whole content, so the title matches the field after every keystroke, paste or deletion.
 */
package syritra.telvitor.com.syritra;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Mirrors the person's name, as it is typed, into the read-only title view.
 */
class TitleTextWatcher implements TextWatcher {

    final PersonActivity activity;

    TitleTextWatcher(PersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.titleView.setText(s);
    }
}
