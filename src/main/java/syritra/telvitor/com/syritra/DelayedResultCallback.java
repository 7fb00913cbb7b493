package syritra.telvitor.com.syritra;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

class DelayedResultCallback implements SummaryActivity.SummaryCallback {
    final SummaryActivity activity;
    final Date startTime;
    final SummaryActivity.SummaryCallback callback;

    DelayedResultCallback(SummaryActivity activity,
                          Date startTime,
                          SummaryActivity.SummaryCallback callback) {
        this.activity = activity;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public void onDone(final SummaryActivity.SummaryContent result, final AppException error) {
        // Results arriving within 400 ms are held back. For example, after 150 ms elapsed they are
        // posted 250 ms later on the main thread.
        final long delay = 400;
        // Ensure that the load process is visible for at least the delay
        final long elapsed = new Date().getTime() - startTime.getTime();
        if (elapsed < delay) {
            // Delay the results until the delay amount of time has passed
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ResultDeliveryRunnable(this, result, error), delay - elapsed);
        } else {
            // Call the callback immediately
            callback.onDone(result, error);
        }
    }
}
