/*
 * Races a posted result against a main-thread timer and reports whichever comes first, exactly
 * once.
 */
package common.android.base.util;

import android.os.Handler;
import android.os.Looper;

import lib.shared.common.util.Callback;

/**
 * A callback with a time limit. The first of the two events wins and the other is ignored: a value
 * passed to call() gives onResult(false, value), the end of getTimeout() milliseconds gives
 * onResult(true, null). Both are delivered on the main thread. The timer is armed when the object
 * is created, from a posted task, so that getTimeout() may read the subclass's fields.
 */
public abstract class TimeoutCallback<T> implements Callback<T> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every read and write of this flag happens in code that runs on the main looper, so it needs
     * no synchronization.
     */
    private boolean finished;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(true, null);
        }
    };

    protected TimeoutCallback() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps the timer from being armed if an outcome was already delivered before this
                // posted task ran.
                if (!finished)
                    handler.postDelayed(timeout, getTimeout());
            }
        });
    }

    public abstract void onResult(boolean timedOut, T result);

    public abstract long getTimeout();

    @Override
    public void call(final T value) {
        // Posting hands delivery to the main thread, so call may be invoked from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish(false, value);
            }
        });
    }

    private void finish(boolean timedOut, T value) {
        if (finished)
            return;
        finished = true;
        // After a result, removing the pending timeout keeps it from firing later; when the
        // timeout itself is finishing, the removal has no effect.
        handler.removeCallbacks(timeout);
        onResult(timedOut, value);
    }
}
