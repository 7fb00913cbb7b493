/*
 * Starts the app's services when the process starts and follows activity lifecycles for the rest
 * of the run. onCreate stores the instance first, then registers the tracker, initialises Parse
 * and the helper singletons, registers model classes and listeners with Group and GroupsCenter,
 * connects billing and schedules three repeating jobs. ActivityTracker counts started activities,
 * and isAppInForeground reads that count through the static instance. The first start after a
 * count of zero triggers analytics, a delayed rating prompt and a throttled sync of the current
 * group. updateInstallation keeps the push channels of the Parse installation in step with the
 * groups.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Application class. It keeps the application context for code that has none, and tracks the
 * app's activities: whether the app is in the foreground, the most recent activity for the rating
 * prompt, and when each group was last synced.
 */
public class App extends Application {

    /** Milliseconds between runs of the price and code config jobs: a day. */
    private static final long JOB_INTERVAL = 24 * 60 * 60 * 1000L;
    /** Milliseconds between fetches of the permanent alert: an hour. */
    private static final long ALERT_JOB_INTERVAL = 60 * 60 * 1000L;

    /**
     * Set once in onCreate; until then getAppContext returns null and isAppInForeground returns
     * false.
     */
    private static App instance;

    /**
     * The single tracker registered in onCreate; isAppInForeground reads its started-activity
     * count.
     */
    ActivityTracker lifecycleCallbacks;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getAppContext already answers for anything the later steps
        // call.
        instance = this;
        lifecycleCallbacks = new ActivityTracker();
        // Registered before any activity starts, so startedActivities counts from zero and the
        // first start is seen as an app open.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Parse first: events, the installation and the model's listeners all go through it.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        ReachabilityChecker.initialize(this);
        GlobalPreferences.initialize(this);
        CurrencyCenter.init(this);

        // Groups see only the model classes registered before they are loaded.
        Group.registerModel(GroupInfo.class);
        Group.registerModel(Person.class);
        Group.registerModel(ExpenseEntry.class);
        Group.setModelListener(new GroupModelValidator(this));
        ModelException.addListener(new AppModelListener(this));
        // init must come before getInstance on the next line; syncCurrentGroup still checks for a
        // null or uninitialised center before using it.
        GroupsCenter.init(this, new GroupCodeValidator(this), new GroupLoadErrorListener(this));
        GroupsCenter.getInstance().addListener(new InstallationChannelsListener(this));
        EntryNewsTracker.init(this);
        EntryNewsTracker.addNewsListener(new EntryAddedListener(this));

        BillingManager.init(this);
        BillingManager.getInstance().connectBilling();

        new AppJob(this, "AppJob", JOB_INTERVAL).schedule(this);
        new FetchAlertJob(this, "FetchAlertJob", ALERT_JOB_INTERVAL, this).schedule(this);
        new FetchConfigJob(this, "FetchConfigJob", JOB_INTERVAL).schedule(this);
    }

    /**
     * The application context, or null before the application is created.
     */
    static Context getAppContext() {
        return instance;
    }

    /**
     * True while at least one activity of the app is started.
     */
    static boolean isAppInForeground() {
        // The null check lets callers ask before onCreate has run, when the answer is false.
        return instance != null && instance.lifecycleCallbacks.startedActivities > 0;
    }

    /**
     * Subscribes the installation to the push channels of the group; without a group, the
     * channels are set anew from all groups, which drops those of a removed group.
     */
    void updateInstallation(Group group) {
        if (group == null) {
            updateInstallation();
            return;
        }
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // addAllUnique keeps the channels already subscribed and adds only missing ones, so
        // calling this twice for the same group adds nothing the second time.
        installation.addAllUnique("channels", PushBroadcastReceiver.getGroupChannels(group));
        // Saved in the background; a failed save is not reported to the caller.
        installation.saveInBackground();
    }

    void updateInstallation() {
        List<String> channels = new ArrayList<>();
        for (Group group : GroupsCenter.getInstance().getGroups()) {
            channels.addAll(PushBroadcastReceiver.getGroupChannels(group));
        }
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // put replaces the whole list, so channels of groups no longer in GroupsCenter disappear;
        // with no groups the list becomes empty.
        installation.put("channels", channels);
        installation.saveInBackground();
    }

    /**
     * Follows the activities of the app. When the app comes to the foreground, the opening is
     * counted, the rating prompt may follow, and the current group is synced unless that was done
     * within the last SYNC_INTERVAL.
     */
    static class ActivityTracker implements ActivityLifecycleCallbacks {
        /** Milliseconds between a feedback trigger and the rating prompt. */
        static final long FEEDBACK_DELAY = 2000;
        /** Milliseconds within which the current group is not synced again. */
        static final long SYNC_INTERVAL = 60000;

        /** Live activities, the most recently created last. */
        final List<WeakReference<Activity>> activityStack = new ArrayList<>();
        /** Group id to the time of its last successful sync. */
        final Map<String, Date> syncDates = new ConcurrentHashMap<>();
        /**
         * Bound to the main looper, so the rating and sync runnables run on the UI thread
         * whichever thread posted them.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Raised in onActivityStarted and lowered in onActivityStopped; zero means no activity of
         * the app is visible. Lifecycle callbacks arrive on the main thread, so it is not
         * synchronized.
         */
        int startedActivities;

        /**
         * Offers the rating prompt a little later on the most recent activity.
         */
        void onFeedbackTrigger(FeedbackHelper.FeedbackTrigger trigger) {
            // The time is taken when the trigger fires, not when the runnable runs FEEDBACK_DELAY
            // (2000 ms) later.
            handler.postDelayed(new RateAppRunnable(this, trigger, new Date()), FEEDBACK_DELAY);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Appended, so the last element is the newest created activity; weak references let an
            // activity be collected while it is still listed.
            activityStack.add(new WeakReference<>(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment tests the old count, so only the start that takes it from 0 to 1
            // is an app open. Moving between two activities starts the new one before the old one
            // stops, so the count stays above zero and nothing fires.
            if (startedActivities++ == 0) {
                Analytics.trackAppOpened();
                onFeedbackTrigger(FeedbackHelper.FeedbackTrigger.APP_OPEN);
                syncCurrentGroup();
            }
        }

        private void syncCurrentGroup() {
            GroupsCenter groupsCenter = GroupsCenter.getInstance();
            // Before GroupsCenter is ready, or without a current group, there is nothing to sync.
            Group group = groupsCenter != null && groupsCenter.isInitialized() ? groupsCenter.getCurrentGroup() : null;
            if (group == null) return;
            Date now = new Date();
            Date lastSync = syncDates.get(group.getGroupId());
            // Example: with a last sync at t, a start at t + 45000 ms is within SYNC_INTERVAL and
            // posts nothing, while a start at t + 61000 ms posts a sync. syncDates is not written
            // here; the runnable receives now.
            if (lastSync == null || now.getTime() - lastSync.getTime() > SYNC_INTERVAL) {
                // Posted rather than run inline, so the sync starts after this lifecycle callback
                // has returned.
                handler.post(new SyncGroupRunnable(this, group.getGroupId(), group, now));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Each stop pairs with an earlier start, so the count is back at zero when the last
            // visible activity stops.
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // An explicit iterator is needed to remove while iterating; a for-each would throw
            // ConcurrentModificationException. The same pass also drops entries whose activity was
            // already collected.
            for (Iterator<WeakReference<Activity>> it = activityStack.iterator(); it.hasNext(); ) {
                Activity tracked = it.next().get();
                if (tracked == null || tracked == activity) it.remove();
            }
        }
    }
}
