package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Sends the action button click to the code input.
 */
class JoinGroupClickListener2 implements View.OnClickListener {

    final JoinGroupActivity.CodeInputBase input;

    JoinGroupClickListener2(JoinGroupActivity.CodeInputBase input) {
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        input.onActionButtonClicked();
    }
}
