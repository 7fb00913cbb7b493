package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Focuses the activity's code input and shows the keyboard; the click itself carries no data.
 */
class JoinGroupClickListener implements View.OnClickListener {
    final JoinGroupActivity activity;

    JoinGroupClickListener(JoinGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.codeInput.focusInput();
    }
}
