package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * A click on the digit views focuses the code input.
 */
class JoinGroupClickListener2 implements View.OnClickListener {

    final JoinGroupActivity.CodeInputBase input;

    JoinGroupClickListener2(JoinGroupActivity.CodeInputBase input) {
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        input.focusInput();
    }
}
