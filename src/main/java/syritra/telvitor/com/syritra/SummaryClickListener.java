/*
 * Any tap on the attached view starts SummaryActivity's summary sharing.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class SummaryClickListener implements View.OnClickListener {
    final SummaryActivity activity;

    SummaryClickListener(SummaryActivity summaryActivity) {
        this.activity = summaryActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.shareSummary();
    }
}
