package syritra.telvitor.com.syritra;

/**
 * Holds an error callback with its listener and exception, so it can be posted and delivered
 * later.
 */
class ErrorDeliveryRunnable implements Runnable {
    final DelayedResultCallback owner;
    final SummaryActivity.SummaryContent listener;
    final AppException exception;

    ErrorDeliveryRunnable(DelayedResultCallback owner,
            SummaryActivity.SummaryContent listener, AppException exception) {
        this.owner = owner;
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public void run() {
        owner.callback.onDone(listener, exception);
    }
}
