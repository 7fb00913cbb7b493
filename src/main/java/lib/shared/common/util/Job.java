/*
 * Runs perform repeatedly on the main looper. schedule waits out whatever is left of the interval
 * since the last stored success, and each completion then posts the next run. The next run is
 * posted only from done, so a perform that never completes stops the cycle.
 */
package lib.shared.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * A named task that runs periodically while the app runs. The time of its last successful run is
 * kept in preferences under its name, so a restart waits for what is left of the interval.
 */
public abstract class Job {

    /**
     * Told once when a run has ended.
     */
    public interface Completion {
        void done(boolean success);
    }

    private final String name;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by schedule and read in done, so schedule has to run before the first perform.
     */
    private SharedPreferences preferences;

    private final Runnable run = new Runnable() {
        @Override
        public void run() {
            perform(new Completion() {
                @Override
                public void done(boolean success) {
                    if (success)
                        preferences.edit().putLong(name, System.currentTimeMillis()).apply();
                    // Rescheduled after failures too, so a failed run is retried one interval
                    // later.
                    handler.postDelayed(run, interval);
                }
            });
        }
    };

    public Job(String name, long interval) {
        this.name = name;
        this.interval = interval;
    }

    protected abstract void perform(Completion completion);

    /**
     * Runs the job when its interval has passed since its last successful run, then every
     * interval.
     */
    public void schedule(Context context) {
        preferences = context.getSharedPreferences(Job.class.getName(), Context.MODE_PRIVATE);
        // Example: with a 60 min interval and a last success 20 min ago, due is 40 min; a job that
        // never ran gets a large negative due.
        long due = preferences.getLong(name, 0) + interval - System.currentTimeMillis();
        // max turns an overdue negative value into an immediate run, and min caps the wait at one
        // interval when the stored time lies in the future.
        handler.postDelayed(run, Math.max(0, Math.min(due, interval)));
    }
}
