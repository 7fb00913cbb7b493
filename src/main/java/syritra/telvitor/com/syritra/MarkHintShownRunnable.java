/*
 * When run, shows the activity's help only if the activity is resumed, then sets "hint_shown" to
 * true in either case, so the flag is recorded even when the help was skipped.
 */
package syritra.telvitor.com.syritra;

import android.content.SharedPreferences;

class MarkHintShownRunnable implements Runnable {

    final ExpenditureActivity activity;
    final SharedPreferences preferences;

    MarkHintShownRunnable(ExpenditureActivity activity,
                                 SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        if (activity.isResumed) {
            activity.showHelp();
        }

        preferences.edit()
                .putBoolean("hint_shown", true).apply();
    }
}
