/*
 * Routes app events and diagnostics through one private track method. It always writes an info
 * line and, while the tracking flag is on, saves an Event ParseObject with a name and an optional
 * detail in the background. Warnings and errors are also tracked as events, but plain log calls
 * are not. The open counter and the first launch time live in a private preferences file that is
 * read and written on each call. The many public helpers only choose an event name and format a
 * detail string.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.parse.ParseObject;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;

/**
 * The app's own event log. Events and errors go to the log and, while tracking is on, are saved
 * as Parse objects of the class "Event". The first launch time and the number of app opens are
 * kept in preferences.
 */
class Analytics {

    /**
     * Where the premium offer was shown from.
     */
    enum PurchaseOrigin {
        GROUP_ADDITION,
        SUMMARY_OPTIONS,
        EXPENDITURE,
        EXCEL,
    }

    /**
     * The button the user chose in the rating prompt.
     */
    enum RatingPromptAction {
        RATE,
        EMAIL,
        DO_NOT_SHOW_AGAIN,
        LATER,
    }

    private static final String TAG = "Analytics";
    private static final String FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String USAGE_COUNT = "usage_count";

    /**
     * Volatile, so a change made on one thread is seen by track on another; it starts on, so
     * events are saved until setTracking(false).
     */
    private static volatile boolean tracking = true;

    private Analytics() {
    }

    static boolean isEnabled() {
        return tracking;
    }

    static void setTracking(boolean enabled) {
        tracking = enabled;
    }

    /**
     * Debug messages are logged only in a debuggable build.
     */
    static boolean isDebugEnabled() {
        // Read from the application info on each call, so it needs no setup.
        return (App.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static SharedPreferences preferences() {
        // All the counters share this one private preferences file, which is looked up on every
        // call.
        return App.getAppContext().getSharedPreferences("syritra.telvitor.com.syritra.Analytics",
                Context.MODE_PRIVATE);
    }

    /**
     * The time of the first launch on this device; the first call stores the current time.
     */
    static long getFirstLaunchTime() {
        SharedPreferences preferences = preferences();
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the getLong below already sees the stored time.
        if (!preferences.contains(FIRST_LAUNCH_TIME)) {
            preferences.edit().putLong(FIRST_LAUNCH_TIME, System.currentTimeMillis()).apply();
        }
        return preferences.getLong(FIRST_LAUNCH_TIME, 0);
    }

    /**
     * How many times the app was opened.
     */
    static int getUsageCount() {
        return preferences().getInt(USAGE_COUNT, 0);
    }

    /**
     * Counts one opening of the app.
     */
    static void trackAppOpened() {
        // Called for its side effect, so the first opening stores the first launch time.
        getFirstLaunchTime();
        // Example: a stored count of 4 becomes 5, which is saved and also sent as the event
        // detail.
        int count = getUsageCount() + 1;
        preferences().edit().putInt(USAGE_COUNT, count).apply();
        track("app_opened", String.valueOf(count));
    }

    /**
     * Debug level only; unlike the warning and error variants, this never becomes an event.
     */
    static void log(String tag, String message) {
        Log.d(tag, message);
    }

    static void log(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    static void logWarning(String tag, String message) {
        Log.w(tag, message);
        // Example: tag "Sync" and message "slow" give the detail "Sync: slow".
        track("warning", tag + ": " + message);
    }

    static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        // The throwable is appended through its toString, meaning its class name and message; its
        // stack trace goes only to the log.
        track("error", tag + ": " + message + (throwable != null ? " (" + throwable + ")" : ""));
    }

    static void logError(ModelException exception) {
        // The kind is concatenated into the message: a kind K gives "K error" under the tag
        // GroupModel.
        logError("GroupModel", exception.getKind() + " error", exception);
    }

    /**
     * Saves one event, with its detail when there is one, while tracking is on.
     */
    private static void track(String name, String detail) {
        // The info line is written even when tracking is off, so events still show in the log.
        Log.i(TAG, detail == null ? name : name + ": " + detail);
        if (!isEnabled()) return;
        // Each event is a new ParseObject saved on its own, and the outcome of the save goes to
        // AnalyticsSaveCallback.
        ParseObject event = new ParseObject("Event");
        event.put("name", name);
        // Events without a detail get no detail field at all, rather than a null value.
        if (detail != null) event.put("detail", detail);
        event.saveInBackground(new AnalyticsSaveCallback());
    }

    /**
     * Events without a detail are logged by name alone and saved with only the name field.
     */
    private static void track(String name) {
        track(name, null);
    }

    static void trackRatingPrompt(FeedbackHelper.FeedbackTrigger trigger, RatingPromptAction action) {
        // The action appears by its enum name, for example RATE, after the trigger's string form
        // and a space.
        track("rating_prompt", trigger + " " + action);
    }

    static void trackPremiumShown(PurchaseOrigin origin) {
        // name() is used, so the detail is the constant itself, for example EXCEL.
        track("premium_shown", origin.name());
    }

    static void trackPurchaseStarted(PurchaseOrigin origin) {
        track("purchase_started", origin.name());
    }

    static void trackGroupCreated(String currencyCode, int personCount, boolean online) {
        // Example: "EUR", 3 persons and online give "EUR persons=3 online=true".
        track("group_created", currencyCode + " persons=" + personCount + " online=" + online);
    }

    static void logGroupJoined(Group group, boolean fromLink) {
        track("group_joined", group.getGroupId() + " link=" + fromLink);
    }

    static void logGroupShared(boolean cancelled) {
        track("group_shared", "cancelled=" + cancelled);
    }

    static void trackNewEntry(Group group) {
        track("new_entry_synced", group.getGroupId());
    }

    static void logNewEntry(boolean payment) {
        // A payment gives the detail "payment", and anything else gives "expense".
        track("new_entry", payment ? "payment" : "expense");
    }

    static void trackEntryType(boolean payment) {
        track("entry_type", payment ? "payment" : "expense");
    }

    static void logDatePickerOpened(boolean payment) {
        track("date_picker_opened", payment ? "payment" : "expense");
    }

    static void logCurrencyOpened(boolean fromMenu) {
        track("currency_opened", "menu=" + fromMenu);
    }

    static void trackInvitationTarget(String packageName) {
        // packageName is sent as given; a null value leaves the event without a detail field.
        track("invitation_target", packageName);
    }

    static void logContactsPermission(boolean granted) {
        track("contacts_permission", "granted=" + granted);
    }

    static void logStoragePermissionNeeded(boolean needed) {
        track("storage_permission_needed", "needed=" + needed);
    }

    static void logStoragePermissionResult(boolean granted) {
        track("storage_permission", "granted=" + granted);
    }

    static void trackEditEntry() {
        track("edit_entry");
    }

    static void trackMultiPayerEntry() {
        track("multi_payer_entry");
    }

    static void trackPortionsTypeToggled() {
        track("portions_type_toggled");
    }

    static void trackInviteShown() {
        track("invite_shown");
    }

    static void logShare() {
        track("share");
    }

    static void logJoinTimeout() {
        track("join_timeout");
    }

    static void logInvalidCode() {
        track("invalid_code");
    }

    static void logPersonClicked() {
        track("person_clicked");
    }

    static void trackSummaryOpened() {
        track("summary_opened");
    }

    static void logSummaryExport() {
        track("summary_export");
    }

    static void trackSuggestedPaymentsOpened() {
        track("suggested_payments_opened");
    }

    static void logExpenditureOpened() {
        track("expenditure_opened");
    }

    static void logAddWallpaper() {
        track("add_wallpaper");
    }

    static void logChangeWallpaper() {
        track("change_wallpaper");
    }

    static void logChangeGroupName() {
        track("change_group_name");
    }

    static void logChangeCurrency() {
        track("change_currency");
    }

    /**
     * Saves a different event name from logChangeCurrency, so the two are counted separately.
     */
    static void logCurrencyChanged() {
        track("currency_changed");
    }

    static void logAboutOpened() {
        track("about_opened");
    }

    static void logPrivacyPolicyOpened() {
        track("privacy_policy_opened");
    }

    static void logStoreClick() {
        track("store_click");
    }

    static void trackFacebookOpened() {
        track("facebook_opened");
    }
}
