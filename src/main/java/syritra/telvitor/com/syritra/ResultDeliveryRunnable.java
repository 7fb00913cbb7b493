/*
 * Carries a summary result and its exception to whichever thread runs it, then passes both,
 * unchanged, to the callback held by its DelayedResultCallback owner.
 */
package syritra.telvitor.com.syritra;

/**
 * Holds a result callback with its result and exception, so it can be posted and delivered
 * later.
 */
class ResultDeliveryRunnable implements Runnable {
    final DelayedResultCallback owner;
    final SummaryActivity.SummaryContent result;
    final AppException exception;

    ResultDeliveryRunnable(DelayedResultCallback owner,
            SummaryActivity.SummaryContent result, AppException exception) {
        this.owner = owner;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public void run() {
        owner.callback.onDone(result, exception);
    }
}
