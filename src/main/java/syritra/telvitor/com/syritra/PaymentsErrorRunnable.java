/*
 * Shows an error on the given SummaryActivity with the generic error title and a fixed message
 * that payments could not be calculated.
 */
package syritra.telvitor.com.syritra;

class PaymentsErrorRunnable implements Runnable {
    final SummaryActivity activity;

    PaymentsErrorRunnable(SummaryActivity summaryActivity) {
        this.activity = summaryActivity;
    }

    @Override
    public void run() {
        AppException.withTitleAndMessage(this.activity.getString(R.string.error), "Payments could not be calculated").show(this.activity);
    }
}
