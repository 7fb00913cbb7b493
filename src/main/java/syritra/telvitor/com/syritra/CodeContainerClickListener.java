/*
 * Lets a tap anywhere on the code container of JoinGroupActivity move input focus to the code
 * field.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Focuses the activity's code input and shows the keyboard; the click itself carries no data.
 */
class CodeContainerClickListener implements View.OnClickListener {
    final JoinGroupActivity activity;

    CodeContainerClickListener(JoinGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // codeInput is read on each click, so the listener uses whatever input the activity holds
        // at that moment.
        activity.codeInput.focusInput();
    }
}
