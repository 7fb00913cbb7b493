/*
 * Lets a tap anywhere on the digit views move focus to the code input through focusInput.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * A click on the digit views focuses the code input.
 */
class DigitsClickListener implements View.OnClickListener {

    final JoinGroupActivity.CodeInputBase input;

    DigitsClickListener(JoinGroupActivity.CodeInputBase input) {
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        input.focusInput();
    }
}
