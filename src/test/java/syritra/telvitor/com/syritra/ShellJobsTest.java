/*
 * Robolectric tests for RootActivity's shell. They cover the no-groups screen, the group title and
 * tabs, the add menu, the side drawer, invite-link joins and the alert banner. Each test seeds
 * groups through AppState's static helpers, starts the activity with start(), and reads views back
 * through the small helpers below. Most helpers call settle() first, so that work queued on the
 * paused main looper has run before a view is read. Asynchronous server round trips are waited on
 * with AppState.idleUntil, which polls a condition rather than idling a fixed time.
 */
package syritra.telvitor.com.syritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import syritra.standin.ParseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * JUnit runs this rule around every test, and the AppState static helpers used below
     * (createGroup, restart, idleUntil, switchInstall and others) are called while it is in
     * effect.
     */
    @Rule
    public final AppState appState = new AppState();

    /**
     * setup() drives the new RootActivity through create, start, resume and visible. The
     * one-second settle then lets posted work, such as choosing the content fragment, finish
     * before the test inspects anything.
     */
    private static RootActivity start() {
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Moves the main looper's clock forward one second and runs every task that falls due in that
     * time, including delayed posts and animation frames.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The fragment placed in R.id.root_content. The tests expect NoGroupsFragment when there are
     * no groups and TabbedFragment once a group is current.
     */
    private static Fragment content(RootActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_content);
    }

    /**
     * The tests treat this text as the name of the current group.
     */
    private static String title(RootActivity activity) {
        return ((TextView) activity.findViewById(R.id.tab_bar_title)).getText().toString();
    }

    /** Clicks the view and starts the activity that the click asked for; returns its class. */
    @SuppressWarnings("unchecked")
    private static Class<?> opens(Activity activity, View view) throws Exception {
        view.performClick();
        // getNextStartedActivity removes the oldest recorded start, so each click's intent must be
        // taken before the next click. If the click started nothing, the null intent makes
        // getComponent throw.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Building the target with the click's intent shows that it starts from that intent
        // without throwing. The controller is dropped afterwards.
        Robolectric.buildActivity(target, intent).setup();
        return target;
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that have been laid out. The position must
     * therefore be on screen after a settle, or itemView is read from null.
     */
    private static View row(RootActivity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Settles first so adapter changes are bound, then collects each row's group name in adapter
     * order, which is the drawer's display order.
     */
    private static List<String> drawerGroups(RootActivity activity) {
        settle();
        List<String> names = new ArrayList<>();
        int count = ((RecyclerView) activity.findViewById(R.id.drawer_groups_list)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++)
            names.add(((TextView) row(activity, R.id.drawer_groups_list, i).findViewById(R.id.group_name)).getText().toString());
        return names;
    }

    /**
     * A row counts as marked only when its background is a ColorDrawable of exactly tabPillColor.
     * Any other drawable type makes the cast throw.
     */
    private static boolean marked(RootActivity activity, int position) {
        ColorDrawable background = (ColorDrawable) row(activity, R.id.drawer_groups_list, position).getBackground();
        return background.getColor() == activity.getColor(R.color.tabPillColor);
    }

    /**
     * The event goes to the given view's own dispatchTouchEvent, so x and y are in that view's
     * coordinates. Down time and event time are both set to now, with no meta state.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the first group's handle down past the second group. */
    private static void dragFirstBelowSecond(RootActivity activity) {
        RecyclerView list = activity.findViewById(R.id.drawer_groups_list);
        View row = row(activity, R.id.drawer_groups_list, 0);
        View handle = row.findViewById(R.id.group_drag_handle);
        // The handle's centre in list coordinates is the row's offset in the list plus the
        // handle's offset in the row. For example, row left 0, handle left 8 and width 32 give x =
        // 0 + 8 + 16 = 24.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y + 1); // the helper takes the gesture over
        // A move of one and a half row heights carries the dragged row past the second row; the
        // reorder test then expects the two names swapped.
        touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 1.5f);
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f);
        // Settling after the release lets the drop and its follow-up work run before the list is
        // read again.
        settle();
    }

    /**
     * Only VISIBLE children count, so entries hidden in the container are not reported. The
     * add-menu test expects just the new-person item for a group that has no persons.
     */
    private static List<String> menuItems(AddObjectMenuFragment menu) {
        ViewGroup items = menu.requireView().findViewById(R.id.floating_item_container);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE)
                shown.add(((TextView) item.findViewById(R.id.floating_item_title)).getText().toString());
        }
        return shown;
    }

    /**
     * The menu is a child of the content fragment, so content() must be the tabbed screen here.
     * Clicking the floating action button opens the menu before its items are read.
     */
    private static AddObjectMenuFragment openAddMenu(RootActivity activity) {
        AddObjectMenuFragment menu = (AddObjectMenuFragment) content(activity).getChildFragmentManager()
                .findFragmentById(R.id.tabbed_activity_floating_container);
        menu.requireView().findViewById(R.id.floating_action_button).performClick();
        settle();
        return menu;
    }

    /**
     * Showing a DialogFragment commits asynchronously, hence the settle before scanning the
     * activity's top-level fragments for PremiumDialogFragment.
     */
    private static boolean offerShown(RootActivity activity) {
        settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof PremiumDialogFragment) return true;
        return false;
    }

    /**
     * Climbs two parents up from the first row title to the container of all rows, so each child
     * read in the loop is one row. The latest dialog must be the bottom sheet.
     */
    private static List<String> sheetRows() {
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_row_title).getParent()).getParent();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.bottom_sheet_row_title)).getText().toString());
        return titles;
    }

    /** Creates an online group and syncs its info and persons to the server; returns its code. */
    private static String uploadedGroupCode() {
        Group group = AppState.createGroup(true, "Road trip", "Ann");
        AtomicInteger synced = new AtomicInteger();
        group.syncClass(GroupInfo.class, e -> synced.incrementAndGet());
        group.syncClass(Person.class, e -> synced.incrementAndGet());
        // The counter reaches 2 only after both sync callbacks have run, whatever their argument.
        // Only then is the group's code returned for a join link.
        AppState.idleUntil(() -> synced.get() == 2);
        return group.getCode();
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Holds the server stand-in's lock from another thread, so that it answers nothing until released. */
    private static CountDownLatch holdServer() throws InterruptedException {
        // held signals the caller that the thread owns the monitor; release lets it go. The
        // ten-second bound on await frees the lock even if the test never counts down.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (ParseServerStandIn.class) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        // Returns only once the lock is really taken, so an activity started after this call finds
        // the server busy.
        held.await();
        return release;
    }

    private static Intent joinLink(String path) {
        // Tests append "/j/" plus a code for a join link, and "/x/" plus a code for a link the
        // activity rejects.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://invite.example" + path));
    }

    @Test
    public void noGroupsScreenOpensCreateAndJoin() throws Exception {
        RootActivity activity = start();
        Fragment noGroups = content(activity);
        // With no groups the drawer is locked closed, so it cannot be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) activity.findViewById(R.id.root_drawer)).getDrawerLockMode(GravityCompat.START));
        assertEquals(CreateGroupActivity.class, opens(activity, noGroups.requireView().findViewById(R.id.no_groups_create)));
        assertEquals(JoinGroupActivity.class, opens(activity, noGroups.requireView().findViewById(R.id.no_groups_join)));
    }

    @Test
    public void frameShowsGroupTabsAndAddMenuThatOffersOnlyPersonWithoutPersons() {
        // A group created without persons must leave only the new-person item in the add menu.
        AppState.createGroup(false, "Flat");
        RootActivity activity = start();
        assertEquals("Flat", title(activity));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.root_drawer)).getDrawerLockMode(GravityCompat.START));
        List<String> texts = new ArrayList<>();
        ViewGroup tabs = activity.findViewById(R.id.tab_layout);
        collectTexts(tabs, texts);
        assertEquals(Arrays.asList(activity.getString(R.string.tab_overview), activity.getString(R.string.entries)), texts);
        assertEquals(Arrays.asList(activity.getString(R.string.new_person)), menuItems(openAddMenu(activity)));

        // Creating a second group while the activity runs makes it current. Because it has a
        // person, the menu gains expense and payment ahead of person, and its first item starts
        // EntryActivity.
        AppState.createGroup(false, "Road trip", "Ann");
        settle();
        assertEquals("Road trip", title(activity));
        AddObjectMenuFragment menu = openAddMenu(activity);
        assertEquals(Arrays.asList(activity.getString(R.string.new_expense), activity.getString(R.string.new_payment),
                activity.getString(R.string.new_person)), menuItems(menu));
        ((ViewGroup) menu.requireView().findViewById(R.id.floating_item_container)).getChildAt(0).performClick();
        assertEquals(EntryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedGroupTabSlidesThePillTowardsIt() {
        AppState.createGroup(false, "Flat");
        // The first child of tab_layout holds the tabs, and it draws the pill behind them.
        ViewGroup pill = (ViewGroup) ((ViewGroup) start().findViewById(R.id.tab_layout)).getChildAt(0);
        // Drawn once as on the screen, then animation frames come only as the clock moves.
        pill.draw(new Canvas());
        ShadowChoreographer.setPaused(true);
        // Clicking the second tab starts the pill's slide from the first.
        pill.getChildAt(1).performClick();
        // 150 ms is meant to land mid-slide. The assertion fails if the pill is still at the first
        // tab or has already reached the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Canvas canvas = new Canvas();
        pill.draw(canvas);
        // The pill is drawn as a rounded rectangle, so the last one drawn on the fresh canvas
        // gives its current left edge.
        float left = shadowOf(canvas).getLastDrawnRoundRect().left;
        assertTrue(String.valueOf(left), left > pill.getChildAt(0).getLeft() && left < pill.getChildAt(1).getLeft());
    }

    /**
     * Depth-first, so texts come in view order; only visible TextViews are kept, which drops
     * hidden labels.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void drawerSwitchesGroupAndItStaysCurrentAfterRestart() {
        AppState.createGroup(false, "Road trip", "Ann");
        AppState.createGroup(false, "Flat", "Bo");
        RootActivity activity = start();
        // The group created last, "Flat", is current on start, so its row is the marked one.
        assertEquals(Arrays.asList("Road trip", "Flat"), drawerGroups(activity));
        assertTrue(marked(activity, 1));
        assertFalse(marked(activity, 0));

        DrawerLayout drawer = activity.findViewById(R.id.root_drawer);
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        row(activity, R.id.drawer_groups_list, 0).performClick();
        // The click alone does not switch: the title still shows "Flat" until the drawer has
        // closed.
        assertEquals("Flat", title(activity));
        drawer.closeDrawer(GravityCompat.START, false); // as the close animation ends
        AppState.idleUntil(() -> title(activity).equals("Road trip"));
        settle();
        assertTrue(marked(activity, 0));

        // After a restart the new activity must open on the group chosen in the drawer, so the
        // choice must outlive the process.
        AppState.restart();
        assertEquals("Road trip", title(start()));
    }

    @Test
    public void aGroupAddedWhileTheDrawerIsUpIsListedWithItsLaterName() {
        AppState.createGroup(false, "Road trip", "Ann");
        RootActivity activity = start();
        Group flat = AppState.createGroup(false, "Flat", "Bo");
        // A group created after the activity started must still appear in the drawer.
        assertEquals(Arrays.asList("Road trip", "Flat"), drawerGroups(activity));
        GroupInfo info = ModelUtilities.getGroupInfo(flat);
        info.setName("Home");
        // The rename is saved through the group, and the open drawer must show the new name
        // without a restart.
        AppState.done(callback -> flat.saveObject(info, callback));
        assertEquals(Arrays.asList("Road trip", "Home"), drawerGroups(activity));
    }

    @Test
    public void drawerEditModeReordersAndLeavesOrDeletesAfterConfirm() {
        // "Road trip" is an online group and "Flat" a local one. Later the local group's button
        // asks to delete it, while the online group's asks to leave.
        AppState.createGroup(true, "Road trip", "Ann");
        AppState.createGroup(false, "Flat", "Bo");
        RootActivity activity = start();
        // Edit mode exposes the drag handles and delete buttons that the rest of this test uses.
        activity.findViewById(R.id.drawer_edit).performClick();
        settle();
        dragFirstBelowSecond(activity);
        assertEquals(Arrays.asList("Flat", "Road trip"), drawerGroups(activity));

        // The new order must survive a restart.
        AppState.restart();
        RootActivity restarted = start();
        assertEquals(Arrays.asList("Flat", "Road trip"), drawerGroups(restarted));
        restarted.findViewById(R.id.drawer_edit).performClick();
        settle();
        row(restarted, R.id.drawer_groups_list, 0).findViewById(R.id.group_delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(restarted.getString(R.string.confirm_delete_group_title), dialogTitle());
        // Cancelling the confirmation must leave both groups in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList("Flat", "Road trip"), drawerGroups(restarted));
        row(restarted, R.id.drawer_groups_list, 0).findViewById(R.id.group_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming removes "Flat", and the remaining group becomes current.
        assertEquals(Arrays.asList("Road trip"), drawerGroups(restarted));
        assertEquals("Road trip", title(restarted));

        row(restarted, R.id.drawer_groups_list, 0).findViewById(R.id.group_delete_button).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(restarted.getString(R.string.confirm_leave_group), dialogTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaving an online group completes asynchronously, so the test waits until GroupsCenter
        // has no groups before reading the drawer.
        AppState.idleUntil(() -> GroupsCenter.getInstance().getGroups().isEmpty());
        assertEquals(new ArrayList<String>(), drawerGroups(restarted));
    }

    @Test
    public void drawerFeedbackAboutAndPrivacyOpenTheirTargets() throws Exception {
        AppState.createGroup(false, "Road trip", "Ann");
        RootActivity activity = start();
        AppState.resolveMail();

        // The first menu row sends a SENDTO mail intent; the second opens AboutActivity.
        row(activity, R.id.drawer_menu_items, 0).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals(AboutActivity.class, opens(activity, row(activity, R.id.drawer_menu_items, 1)));
        assertEquals(PrivacyPolicyActivity.class, opens(activity, activity.findViewById(R.id.drawer_privacy)));
    }

    @Test
    public void drawerAddOffersCreateOrJoinThenThePremiumOfferFromTwoGroups() throws Exception {
        AppState.createGroup(false, "Road trip", "Ann");
        RootActivity activity = start();
        activity.findViewById(R.id.drawer_add_button).performClick();
        assertEquals(Arrays.asList(activity.getString(R.string.button_create_long), activity.getString(R.string.button_join_long)), sheetRows());
        View join = (View) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_row_title).getParent();
        // The second row of the sheet is join, and it starts JoinGroupActivity.
        assertEquals(JoinGroupActivity.class, opens(activity, ((ViewGroup) join.getParent()).getChildAt(1)));
        assertFalse(offerShown(activity));

        AppState.createGroup(false, "Flat", "Bo");
        activity.findViewById(R.id.drawer_add_button).performClick();
        // From two groups the add button shows the premium offer instead of the create-or-join
        // sheet.
        assertTrue(offerShown(activity));
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void aPurchaseLetsTheDrawerAddAThirdGroup() {
        // The purchase is given before the activity starts, so two groups no longer trigger the
        // offer and the sheet shows both rows.
        BillingClient.givePurchaseForTest("unlimited");
        AppState.createGroup(false, "Road trip", "Ann");
        AppState.createGroup(false, "Flat", "Bo");
        RootActivity activity = start();
        activity.findViewById(R.id.drawer_add_button).performClick();
        assertFalse(offerShown(activity));
        assertEquals(2, sheetRows().size());
    }

    @Test
    public void inviteLinkJoinsTheGroupBehindTheWaitingOverlay() {
        String code = uploadedGroupCode();
        // After AppState.switchInstall the activity starts as another install that has no local
        // groups, so joining must fetch the group from the server.
        AppState.switchInstall("second");
        RootActivity activity = Robolectric.buildActivity(RootActivity.class, joinLink("/j/" + code)).setup().get();
        View waiting = activity.findViewById(R.id.root_waiting);
        // The waiting overlay is up at once, while the join is still running.
        assertEquals(View.VISIBLE, waiting.getVisibility());
        AppState.idleUntil(() -> content(activity) instanceof TabbedFragment && waiting.getVisibility() == View.GONE);
        AppState.idleUntil(() -> title(activity).equals("Road trip"));
    }

    @Test
    public void backCancelsAWaitingJoinAndALinkOfAnotherFormIsDropped() throws Exception {
        String code = uploadedGroupCode();
        AppState.switchInstall("second");
        // The server is held, so the join cannot finish before back is pressed.
        CountDownLatch server = holdServer();
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, joinLink("/j/" + code)).setup();
        RootActivity activity = controller.get();
        View waiting = activity.findViewById(R.id.root_waiting);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        // Back cancels the pending join but must not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The overlay fades out before it goes.
        assertEquals(View.VISIBLE, waiting.getVisibility());
        server.countDown();
        long end = System.currentTimeMillis() + 3000;
        // Idles about three seconds of wall time, so the released server can answer and the
        // overlay's fade can end. The cancelled join must still add no group.
        AppState.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, waiting.getVisibility());
        assertTrue(GroupsCenter.getInstance().getGroups().isEmpty());

        // A link of another form is logged and ignored, leaving the overlay hidden and the
        // no-groups screen in place.
        controller.newIntent(joinLink("/x/" + code));
        settle();
        assertEquals(View.GONE, waiting.getVisibility());
        assertTrue(ShadowLog.getLogsForTag("RootActivity").stream()
                .anyMatch(log -> log.msg.equals("Could not parse URI: http://invite.example/x/" + code)));
        assertTrue(content(activity) instanceof NoGroupsFragment);
    }

    @Test
    public void aJoinLinkWithAnUnknownCodeShowsTheErrorAndFromTwoGroupsTheOffer() {
        // ZZZZZZ is expected to match no group, so the join ends in the invalid-code dialog.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, joinLink("/j/ZZZZZZ")).setup();
        RootActivity activity = controller.get();
        View waiting = activity.findViewById(R.id.root_waiting);
        AppState.idleUntil(() -> ShadowDialog.getLatestDialog() != null && waiting.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.invalid_code_error), dialogTitle());
        assertTrue(GroupsCenter.getInstance().getGroups().isEmpty());

        AppState.createGroup(false, "Road trip", "Ann");
        AppState.createGroup(false, "Flat", "Bo");
        // With two groups the same link brings up the premium offer. The overlay stays hidden, so
        // no join is attempted.
        controller.newIntent(joinLink("/j/ZZZZZZ"));
        assertTrue(offerShown(activity));
        assertEquals(View.GONE, waiting.getVisibility());
    }

    @Test
    public void permanentAlertBannerShowsTheServersTextAndHidesWhenEmpty() {
        // Set before the activity starts, so the banner's first fetch already returns this text.
        ParseServerStandIn.setPermanentAlert("Maintenance tonight");
        RootActivity activity = start();
        TextView banner = activity.findViewById(R.id.root_alert);
        AppState.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Maintenance tonight", banner.getText().toString());

        ParseServerStandIn.setPermanentAlert("");
        // An hour of looper time lets any delayed refetch run; the empty text must then hide the
        // banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        AppState.idleUntil(() -> banner.getVisibility() == View.GONE);
    }
}
