/*
 * Runnable that focuses the EditText held by a FocusOnShowListener and asks the input method
 * manager to show the keyboard for it.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Focuses the listener's input and shows the keyboard for it.
 */
final class EditTextFocusTask implements Runnable {
    final FocusOnShowListener listener;

    EditTextFocusTask(FocusOnShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Focus comes first, since the keyboard is shown for the view that has focus.
        listener.editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)
                listener.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(listener.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
