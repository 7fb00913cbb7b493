package syritra.telvitor.com.syritra;

import android.view.View;

/**
 * Submits whatever code is in the activity's input; the click itself carries no data.
 */
class JoinGroupClickListener implements View.OnClickListener {
    final JoinGroupActivity activity;

    JoinGroupClickListener(JoinGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.codeInput.submit();
    }
}
