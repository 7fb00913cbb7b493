/*
 * Shows an error dialog on the activity, with the localized error title and a fixed message saying
 * payments could not be calculated.
 */
package syritra.telvitor.com.syritra;

class ShowPaymentErrorRunnable implements Runnable {
    @Override
    public void run() {
        AppException instance = AppException.withTitleAndMessage(task.activity.getString(R.string.error), "Payments could not be calculated");
        instance.show(task.activity);
    }

    ShowPaymentErrorRunnable(PaymentsCalculationTask parent) {
        this.task = parent;
    }

    final PaymentsCalculationTask task;
}
