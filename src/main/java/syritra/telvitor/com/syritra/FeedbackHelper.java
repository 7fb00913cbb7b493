/*
 * Decides when to ask the user to rate the app and shows the feedback dialog. FeedbackPrefs wraps
 * a private SharedPreferences file holding three values: whether the user rated, whether they
 * refused, and when they were last asked. maybeShowFeedback builds that wrapper and runs
 * shouldShowFeedback for the trigger. If that passes, it records the time and shows the dialog.
 * Helpers to open the store page and start a support email sit alongside.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

import java.util.Date;
import java.util.concurrent.TimeUnit;

class FeedbackHelper {

    /**
     * Names the moment the prompt is considered; each case in shouldShowFeedback applies its own
     * thresholds.
     */
    enum FeedbackTrigger {
        APP_OPEN,
        SUMMARY,
        SUGGESTED_PAYMENTS,
        NEW_ENTRY,
    }

    static class FeedbackPrefs {
        private final SharedPreferences prefs;

        FeedbackPrefs(Context context) {
            this.prefs = context.getSharedPreferences("syritra.telvitor.com.syritra.Feedback", Context.MODE_PRIVATE);
        }

        boolean isRated() {
            return this.prefs.getBoolean("Feedback.rated", false);
        }

        long lastAskedTime() {
            // Defaults to the epoch, so a user never asked always clears the four-day gap check.
            return this.prefs.getLong("Feedback.last_time_asked_to_rate", new Date(0).getTime());
        }

        boolean hasRefused() {
            return this.prefs.getBoolean("Feedback.refused_to_rate", false);
        }

        void markRated() {
            this.prefs.edit().putBoolean("Feedback.rated", true).apply();
        }

        void markRefused() {
            this.prefs.edit().putBoolean("Feedback.refused_to_rate", true).apply();
        }

        void markAsked() {
            this.prefs.edit().putLong("Feedback.last_time_asked_to_rate", new Date().getTime()).apply();
        }
    }

    static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        // The market: URI asks a store app to open this package's page; if no activity handles it,
        // a generic error is shown instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppException.create(context.getString(R.string.error), context.getString(R.string.generic_error_text), e).show(context);
        }
    }

    static void sendSupportEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + "support@mail.example"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

        // Starts the mail app only if some activity resolves the intent; otherwise nothing happens
        // and no message is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    static void maybeShowFeedback(Activity activity, FeedbackTrigger feedbackTrigger) {
        FeedbackPrefs feedbackPrefs = new FeedbackPrefs(activity);
        if (FeedbackHelper.shouldShowFeedback(feedbackTrigger, feedbackPrefs)) {
            FeedbackHelper.showFeedbackDialog(activity, feedbackTrigger, feedbackPrefs);
        }
    }

    private static boolean shouldShowFeedback(FeedbackTrigger feedbackTrigger, FeedbackPrefs feedbackPrefs) {
        // Global gates come first: having refused or rated stops all prompts, and a prompt within
        // the last four days blocks another. Example: last asked 3 days ago gives 3 < 4 days, so
        // the result is false.
        if (feedbackPrefs.hasRefused()) {
            return false;
        }
        if (feedbackPrefs.isRated()) {
            return false;
        }
        if (new Date().getTime() - feedbackPrefs.lastAskedTime() < TimeUnit.DAYS.toMillis(4)) {
            return false;
        }
        if (!ReachabilityChecker.isOnline()) {
            return false;
        }
        Group currentGroup = GroupsCenter.getInstance().getCurrentGroup();
        int usageCount = Analytics.getUsageCount();
        // Milliseconds since first launch, shared by all trigger cases below.
        long time = new Date().getTime() - Analytics.getFirstLaunchTime();
        switch (feedbackTrigger) {
            case APP_OPEN:
                // APP_OPEN: under 20 uses never prompts and 40 or more always does. Between them
                // it needs 7 days since first launch and a current group with at least 10 entries.
                // Example: 25 uses, 8 days and 12 entries give true.
                if (usageCount < 20) {
                    return false;
                }
                if (usageCount >= 40) {
                    return true;
                }
                if (time < TimeUnit.DAYS.toMillis(7)) {
                    return false;
                }
                if (currentGroup == null || currentGroup.countObjects(ExpenseEntry.class) < 10) {
                    return false;
                }
                return true;
            case SUMMARY:
            case SUGGESTED_PAYMENTS:
                // SUMMARY and SUGGESTED_PAYMENTS ignore the usage count. They need at least 6
                // entries in the current group and 2 days since first launch.
                if (currentGroup != null && currentGroup.countObjects(ExpenseEntry.class) >= 6) {
                    return time >= TimeUnit.DAYS.toMillis(2);
                }
                return false;
            case NEW_ENTRY:
                // NEW_ENTRY: under 7 uses never prompts and 15 or more always does. Between them
                // it needs 3 days since first launch and at least 7 entries. Example: 10 uses, 4
                // days and 5 entries give false.
                if (usageCount < 7) {
                    return false;
                }
                if (usageCount >= 15) {
                    return true;
                }
                if (time < TimeUnit.DAYS.toMillis(3)) {
                    return false;
                }
                if (currentGroup != null && currentGroup.countObjects(ExpenseEntry.class) >= 7) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private static void showFeedbackDialog(Context context, FeedbackTrigger feedbackTrigger, FeedbackPrefs feedbackPrefs) {
        // Recorded before showing, so the four-day wait restarts as soon as the prompt appears,
        // whatever the user then does.
        feedbackPrefs.markAsked();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.view_feedback);
        // Not cancelable, so the back key does not dismiss it.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The show listener gets the dialog, trigger and prefs.
        dialog.setOnShowListener(new FeedbackDialogShowListener(dialog, context, feedbackTrigger, feedbackPrefs));
        dialog.show();
    }
}
