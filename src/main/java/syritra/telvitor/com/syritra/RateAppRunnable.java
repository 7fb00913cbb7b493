package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Shows the feedback prompt on the most recently tracked activity. It is skipped for an app-open
 * trigger right after a group was joined.
 */
class RateAppRunnable implements Runnable {
    final App.ActivityTracker activities;
    final FeedbackHelper.FeedbackTrigger trigger;
    final Date joinDate;

    RateAppRunnable(App.ActivityTracker activities, FeedbackHelper.FeedbackTrigger trigger, Date joinDate) {
        this.activities = activities;
        this.trigger = trigger;
        this.joinDate = joinDate;
    }

    @Override
    public void run() {
        // don't ask to rate on app open if a group was just added
        Date lastJoinTime = RootActivity.getLastJoinTime();
        // The skip applies only to APP_OPEN, and only when the last join falls strictly between
        // joinDate and now.
        if (trigger == FeedbackHelper.FeedbackTrigger.APP_OPEN
                // ensure the group was joined after the given date and before now
                && lastJoinTime != null && joinDate.before(lastJoinTime) && lastJoinTime.before(new Date())) {
            Log.d("App", "Does not ask user to rate due to group being joined");
            return;
        }

        // use the most recent activity
        if (activities.activityStack.size() == 0) {
            Log.w("App", "Cannot ask to rate because no current activity was found");
            return;
        }
        // The last stack entry is the most recent activity, and entries are weak references.
        Activity activity = (Activity) ((WeakReference)
                activities.activityStack.get(activities.activityStack.size() - 1)).get();
        // A collected, finishing or destroyed activity cannot host the prompt, so it is skipped.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            FeedbackHelper.maybeShowFeedback(activity, trigger);
    }
}
