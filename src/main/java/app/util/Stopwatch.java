/*
 * Measures elapsed real time from construction and appends it, in milliseconds, to a log line at
 * any priority.
 */
package app.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs the milliseconds elapsed since start().
 */
public final class Stopwatch {

    /**
     * elapsedRealtime is monotonic and keeps counting during sleep, so changes to the wall clock
     * do not skew the result.
     */
    private final long startTime = SystemClock.elapsedRealtime();

    private Stopwatch() {
    }

    public static Stopwatch start() {
        return new Stopwatch();
    }

    public void log(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    /**
     * Logs the message followed by the elapsed time, at the given priority (Log.VERBOSE ...).
     */
    public void log(int priority, String tag, String message) {
        // Example: 250 ms after start, log("T", "load") prints "load 250 ms".
        Log.println(priority, tag, message + " " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
