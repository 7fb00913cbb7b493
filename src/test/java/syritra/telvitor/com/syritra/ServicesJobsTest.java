/*
 * Robolectric tests for the app's background and service paths: premium gates and billing, push
 * messages and channel subscriptions, periodic jobs that store the alert, code config and price,
 * the About and privacy screens, and the rating prompt. The tests build activities, then poll with
 * AppState.idleUntil or idle the main looper by a set time, and inspect the latest dialog, the
 * notifications or the next started intent. Push messages are sent as broadcasts by push.
 * AppState.restart and AppState.switchInstall are called between phases, so a test can check what
 * lasts across a restart or what a second install sees. The preference helpers write values with
 * commit, so they are stored before the next activity reads them.
 */
package syritra.telvitor.com.syritra;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static syritra.telvitor.com.syritra.AppState.done;
import static syritra.telvitor.com.syritra.AppState.join;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.parse.ParseInstallation;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import syritra.standin.ParseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    @Rule
    public final AppState appState = new AppState();

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void premiumOfferShowsThePriceAndThePurchaseEndsUnpaid() {
        AppState.createGroup(false, "Trip", "Ann");
        AppState.createGroup(false, "Flat", "Bob");
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The offer is opened only after the price has loaded, so the price text can be checked.
        AppState.idleUntil(() -> BillingManager.getInstance().getUnlimitedPrice() != null);

        // With two groups already saved, the add button opens the premium offer instead of adding
        // a group.
        activity.findViewById(R.id.drawer_add_button).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("$2.99", text(offer.findViewById(R.id.premium_price)));

        offer.findViewById(R.id.premium_purchase_button).performClick();
        // The purchase ends in an error dialog that replaces the offer as the latest dialog, and
        // the app still has no unlimited purchase.
        AppState.idleUntil(() -> ShadowDialog.getLatestDialog() != offer);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.generic_error_text), text(error.findViewById(android.R.id.message)));
        assertTrue(BillingManager.getInstance().hasNoUnlimitedPurchase(activity));
    }

    @Test
    public void gatesStayClosedUntilATestGivesThePurchase() {
        AppState.createGroup(false, "Trip", "Ann");
        AppState.createGroup(false, "Flat", "Bob");
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        BillingManager billing = BillingManager.getInstance();
        // Waits for the billing client to be ready, so each gate below decides from real purchase
        // data.
        AppState.idleUntil(() -> billing.billingClient.isReady());
        View addGroup = activity.findViewById(R.id.drawer_add_button);
        assertOfferShownBy(addGroup);
        ExpenditureActivity statistics = Robolectric.buildActivity(ExpenditureActivity.class).setup().get();
        TabContainer tabs = statistics.findViewById(R.id.tab_container);
        // The second tab is gated: tapping it shows the offer, and the first tab stays selected.
        assertOfferShownBy(tabs.getChildAt(1));
        assertEquals(0, tabs.getSelectedTabPosition());
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        ((TabContainer) summary.findViewById(R.id.tab_container)).getChildAt(1).performClick();
        AppState.idleUntil(() -> summary.getSupportFragmentManager().findFragmentById(R.id.summary_container) instanceof XlsFragment);
        assertOfferShownBy(summary.findViewById(R.id.summary_share));
        assertNull(started(summary));
        Switch categories = summaryOption(summary, R.id.summary_option_categories);
        assertOfferShownBy(categories);
        assertFalse(categories.isChecked());
        assertEquals(0, GlobalPreferences.getInstance().getSummaryOptions() & 32);

        BillingClient.givePurchaseForTest("unlimited");
        // The test waits until the given purchase is acknowledged, and then checks that
        // hasNoUnlimitedPurchase turns false.
        AppState.idleUntil(() -> billing.billingClient.queryPurchases("inapp").getPurchasesList().get(0).isAcknowledged());
        assertFalse(billing.hasNoUnlimitedPurchase(activity));
        addGroup.performClick();
        shadowOf(getMainLooper()).idle();
        // The latest dialog no longer has a price view, so the add button no longer shows the
        // offer.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.premium_price));
        tabs.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, tabs.getSelectedTabPosition());
        summary.findViewById(R.id.summary_share).performClick();
        // Sharing now starts the chooser, and its inner intent carries the Excel type.
        assertEquals("application/vnd.ms-excel", started(summary).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        summaryOption(summary, R.id.summary_option_categories).performClick();
        // The categories option can now be turned on, and it sets the 32 flag.
        assertEquals(32, GlobalPreferences.getInstance().getSummaryOptions() & 32);
    }

    /**
     * Opens the overflow menu again on each call and takes the switch from the newest popup, since
     * an earlier popup may already be gone.
     */
    private Switch summaryOption(SummaryActivity summary, int id) {
        summary.showOverflowMenu();
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((SummaryOptionItem) options.findViewById(id)).getSwitch();
    }

    /**
     * Compares the latest dialog before and after the click, so the test proves that a new dialog
     * opened and that it is the offer with its price view.
     */
    private static void assertOfferShownBy(View button) {
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        shadowOf(getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotSame(before, offer);
        assertNotNull(offer.findViewById(R.id.premium_price));
    }

    @Test
    public void silentPushSyncsTheClassOfItsGroup() throws JSONException {
        Group trip = AppState.createGroup(true, "Trip", "Ann");
        String code = trip.getCode();
        // A second install joins the synced group by its code and adds a person, so the first
        // install's copy falls behind by one person.
        AppState.switchInstall("second");
        Group joined = join(code);
        Person cid = new Person();
        cid.setName("Cid");
        cid.setInitials("C");
        done(callback -> joined.saveObject(cid, callback));
        done(joined::convertAll);

        AppState.switchInstall("first");
        Group group = GroupsCenter.getInstance().getCurrentGroup();
        assertEquals(1, ModelUtilities.getPersons(group).size());
        // The silent push names its group by the channel and names the class to fetch, and the
        // first install then syncs its persons until it has both.
        push("group_silent_" + group.getSyncCode(), "className", "Person");
        AppState.idleUntil(() -> ModelUtilities.getPersons(group).size() == 2);
    }

    @Test
    public void alertPushNotifiesInTheBackgroundAndItsOpeningMakesTheGroupCurrent() throws Exception {
        Group trip = AppState.createGroup(true, "Trip", "Ann");
        AppState.createGroup(true, "Flat", "Bob");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The last created group is current, so opening the notification must switch to Trip.
        assertNotSame(trip, GroupsCenter.getInstance().getCurrentGroup());

        push("group_alert_" + trip.getSyncCode(), "alert", "New expense");
        // With no activity open, the alert push posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Sending the notification's content intent makes the alert's group the current one.
        notification.contentIntent.send();
        shadowOf(getMainLooper()).idle();
        assertSame(trip, GroupsCenter.getInstance().getCurrentGroup());

        Robolectric.buildActivity(RootActivity.class).setup();
        push("group_alert_" + trip.getSyncCode(), "alert", "Another expense");
        // With RootActivity open, the second alert adds no notification, and the count stays at
        // the earlier one.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void installationIsSubscribedToTheChannelsOfItsGroups() {
        Group trip = AppState.createGroup(true, "Trip", "Ann");
        Group flat = AppState.createGroup(true, "Flat", "Bob");
        List<Object> channels = ParseInstallation.getCurrentInstallation().getList("channels");
        // Each synced group subscribes the installation to two channels, one silent and one alert,
        // both built from its sync code.
        assertEquals(new HashSet<>(Arrays.asList("group_silent_" + trip.getSyncCode(), "group_alert_" + trip.getSyncCode(),
                "group_silent_" + flat.getSyncCode(), "group_alert_" + flat.getSyncCode())), new HashSet<>(channels));

        // Removing a group drops both of its channels and leaves the other group's channels.
        GroupsCenter.getInstance().removeGroup(trip);
        shadowOf(getMainLooper()).idle();
        assertEquals(new HashSet<>(Arrays.asList("group_silent_" + flat.getSyncCode(), "group_alert_" + flat.getSyncCode())),
                new HashSet<>(ParseInstallation.getCurrentInstallation().getList("channels")));
    }

    @Test
    public void periodicJobsStoreAlertCodeConfigAndPrice() {
        ParseServerStandIn.setPermanentAlert("Maintenance tonight");
        ParseServerStandIn.setCodeConfig("long", 8);
        Group group = AppState.createGroup(true, "Trip", "Ann");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        TextView banner = root.findViewById(R.id.root_alert);
        AppState.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Maintenance tonight", text(banner));
        // The periodic work also stores the price that the premium offer shows.
        AppState.idleUntil(() -> "$2.99".equals(BillingManager.getInstance().getUnlimitedPrice()));

        AppState.idleUntil(() -> CodeConfig.fromPreferences(app).getLength() == 8);
        // With a code length of 8 set on the server, generateCode returns the first 8 characters
        // of the group's owner id.
        assertEquals(group.getOwnerId().substring(0, 8), CodeConfig.generateCode(app, group));
        JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class).setup().get();
        assertEquals(View.VISIBLE, join.findViewById(R.id.code_free).getVisibility());
    }

    @Test
    public void jobsRunAgainOnceTheirIntervalHasPassedAlsoAcrossARestart() {
        ParseServerStandIn.setPermanentAlert("First");
        AppState.idleUntil(() -> "First".equals(PermanentAlerts.getAlertText(app)));
        // The start's config fetch has landed before the server's config changes.
        AppState.idleUntil(() -> app.getSharedPreferences("syritra.telvitor.com.syritra.CodeConfig", Context.MODE_PRIVATE).contains("length"));
        int length = CodeConfig.fromPreferences(app).getLength();
        ParseServerStandIn.setPermanentAlert("Second");
        ParseServerStandIn.setCodeConfig("short", length - 1);

        AppState.restart();
        // After the restart, 59 minutes of looper time and a second of real time leave the old
        // alert, so the interval counts from the run before the restart.
        shadowOf(getMainLooper()).idleFor(59, TimeUnit.MINUTES);
        long settled = System.currentTimeMillis() + 1000;
        AppState.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("First", PermanentAlerts.getAlertText(app));
        // Two more minutes pass the alert's interval and bring in the new text, while the code
        // config keeps its old length because its own interval is longer.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        AppState.idleUntil(() -> "Second".equals(PermanentAlerts.getAlertText(app)));
        assertEquals(length, CodeConfig.fromPreferences(app).getLength());

        // A day later the config job runs again, and the join screen then shows one digit box per
        // character of the new length.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.DAYS);
        AppState.idleUntil(() -> CodeConfig.fromPreferences(app).getLength() == length - 1);
        JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class).setup().get();
        assertEquals(length - 1, ((ViewGroup) join.findViewById(R.id.code_digits_container)).getChildCount());
    }

    @Test
    public void aboutShowsVersionAndInstallDateAndOpensStoreMailAndPage() throws Exception {
        AppState.resolveMail();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The version text is the version name followed by the version code in parentheses.
        assertEquals("1.0 (1)", text(about.findViewById(R.id.about_version)));
        assertEquals(new Date(info.firstInstallTime).toString(), text(about.findViewById(R.id.first_install)));

        // Each button's intent is read right after its click, since started() removes the next
        // started intent from the queue.
        about.findViewById(R.id.about_rate_button).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), started(about).getDataString());
        about.findViewById(R.id.about_feedback_button).performClick();
        assertEquals("mailto:support@mail.example", started(about).getDataString());
        about.findViewById(R.id.about_like_button).performClick();
        assertEquals("https://www.facebook.com/exampleapp", started(about).getDataString());
    }

    @Test
    public void privacyPolicyLoadsTheLanguagesPageOrShowsTheError() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.findViewById(R.id.drawer_privacy).performClick();
        shadowOf(getMainLooper()).idle();
        Intent open = started(root);
        // The policy screen is built from the intent that the drawer item started.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, open).setup().get();
        AppState.idleUntil(() -> text(policy.privacyText).length() > 0);
        assertTrue(text(policy.privacyText).contains("Privacy policy (English)"));

        // Clearing the active network makes a new policy screen show the error text and hide the
        // policy text.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PrivacyPolicyActivity offline = Robolectric.buildActivity(PrivacyPolicyActivity.class, open).setup().get();
        AppState.idleUntil(() -> offline.errorText.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_network_title) + "\n" + app.getString(R.string.no_network_text), text(offline.errorText));
        assertEquals(View.GONE, offline.privacyText.getVisibility());
    }

    @Test
    public void ratingPromptAfterTheUsageThresholdAndNotAgainOnceRated() {
        // A stored usage count of 39 is enough for the prompt to show on this start.
        usedBefore(39);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        Dialog prompt = awaitPrompt();
        prompt.findViewById(R.id.feedback_rate).performClick();
        // Rating dismisses the prompt and opens the store page. After that no prompt comes back,
        // even five days after the last ask.
        assertFalse(prompt.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(), started(root).getDataString());

        askedDaysAgo(5);
        assertNoPromptAfterRestart();
    }

    @Test
    public void ratingPromptMailAndLaterComeBackAfterFourDaysDoNotShowAgainDoesNot() {
        AppState.resolveMail();
        usedBefore(40);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        awaitPrompt().findViewById(R.id.feedback_email).performClick();
        assertEquals("mailto:support@mail.example", started(root).getDataString());
        // Right after the mail choice the prompt is not shown again, since the last ask is only
        // just past.
        assertNoPromptAfterRestart();

        // Five days after the last ask, both the mail choice and the later choice let the prompt
        // come back on the next start.
        askedDaysAgo(5);
        AppState.restart();
        Robolectric.buildActivity(RootActivity.class).setup();
        awaitPrompt().findViewById(R.id.feedback_later).performClick();
        askedDaysAgo(5);
        AppState.restart();
        Robolectric.buildActivity(RootActivity.class).setup();
        // The do-not-show-again choice stops the prompt even after five more days.
        awaitPrompt().findViewById(R.id.feedback_do_not_show_again).performClick();

        askedDaysAgo(5);
        assertNoPromptAfterRestart();
    }

    private void usedBefore(int count) {
        // Writes the usage count that RootActivity reads when it decides whether to prompt.
        app.getSharedPreferences("syritra.telvitor.com.syritra.Analytics", Context.MODE_PRIVATE).edit().putInt("usage_count", count).commit();
    }

    private void askedDaysAgo(int days) {
        // Moves the last ask back by the given number of days, so the prompt's waiting period can
        // pass without real time going by.
        app.getSharedPreferences("syritra.telvitor.com.syritra.Feedback", Context.MODE_PRIVATE).edit()
                .putLong("Feedback.last_time_asked_to_rate", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit();
    }

    /**
     * Waits for a showing dialog that has the rate button, so that other dialogs are not taken for
     * the prompt.
     */
    private static Dialog awaitPrompt() {
        AppState.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.feedback_rate) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Restarts the app, opens RootActivity and idles three seconds of looper time. The latest
     * dialog must stay the same object, which proves no prompt opened.
     */
    private static void assertNoPromptAfterRestart() {
        Dialog before = ShadowDialog.getLatestDialog();
        AppState.restart();
        Robolectric.buildActivity(RootActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * Builds the push payload from the channel and one key and value, and broadcasts it to this
     * package with the push action, then idles so the receiver's work has run.
     */
    private void push(String channel, String key, String value) throws JSONException {
        String data = new JSONObject().put("channel", channel).put(key, value).toString();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the next started intent and removes it from the queue, or null when nothing was
     * started.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only valid on a TextView, since the cast fails for any other view.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
