/*
 * Holds a summary result and its error and, when run, passes both to the callback found through
 * owner.task.callback.
 */
package syritra.telvitor.com.syritra;

class SummaryResultRunnable implements Runnable {
    final MainThreadResultCallback owner;
    final SummaryActivity.SummaryContent result;
    final AppException error;

    SummaryResultRunnable(MainThreadResultCallback callback,
                          SummaryActivity.SummaryContent result,
                          AppException error) {
        owner = callback;
        this.result = result;
        this.error = error;
    }

    @Override
    public void run() {
        owner.task.callback.onDone(result, error);
    }
}
