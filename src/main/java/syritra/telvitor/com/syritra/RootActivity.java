/*
 * Hosts the main screen: a drawer, a content area that switches between a group view, a no-groups
 * view and an empty view, a waiting overlay and an alert banner. It listens to GroupsCenter and
 * picks the content fragment from whether groups exist and which one is current. An intent whose
 * URI path is /j/<code> starts a group join, shown by the waiting overlay and cancellable with
 * back. Actions posted while the drawer is open are queued and the drawer is closed.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.GroupsListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RootActivity extends androidx.appcompat.app.AppCompatActivity
        implements PermanentAlerts.AlertListener, DrawerFragment.DrawerDelegate, ToolbarHost,
        GroupsListener {

    /**
     * Only the close event is forwarded; onDrawerClosed is final, so subclasses implement onClosed.
     */
    abstract static class DrawerClosedListener implements DrawerLayout.DrawerListener {

        @Override
        public final void onDrawerClosed(View drawerView) {
            onClosed();
        }

        public abstract void onClosed();

        @Override
        public void onDrawerStateChanged(int newState) {}

        @Override
        public void onDrawerOpened(View drawerView) {}

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {}
    }

    private enum ContentState {
        NoGroups,
        Group,
        Empty
    }

    /**
     * Set each time a join load has started. It is static, so it is shared by all instances, and
     * it is null until the first join.
     */
    public static Date lastJoinTime;

    private DrawerLayout drawer;
    private WaitingView waitingView;
    private TextView alertView;

    /**
     * Filled by post() while the drawer is open; this class only adds to it.
     */
    List<Runnable> deferredActions = new ArrayList<>();

    /**
     * True between onResume and onPause. onNewIntent uses it to choose between handling an intent
     * at once and leaving it for onResume.
     */
    boolean resumed = false;
    /**
     * True between onStart and onStop; updateContent does nothing while it is false.
     */
    private boolean started = false;

    /**
     * Kind of content currently shown; null until updateContent first switches the content.
     */
    private ContentState contentState = null;
    /**
     * Group shown by the last switch to Group state, so that a change of current group forces a
     * new TabbedFragment even when the state stays Group.
     */
    private Group shownGroup = null;

    /**
     * Tracks the overlay apart from its fade animation; onBackPressed reads it.
     */
    private boolean waitingVisible = false;
    /**
     * Intent whose join link has not been handled yet.
     */
    private Intent pendingIntent = null;

    /**
     * Tokens of join loads that are still running; cancelled and emptied before a new join and
     * when back is pressed while waiting.
     */
    private Set<CancelToken> pendingGroups = new HashSet<>();

    private void updateAlert() {
        String alert = PermanentAlerts.getAlertText(this);
        // An empty alert string hides the banner in the same way as null.
        alertView.setVisibility(alert != null && alert.length() > 0 ? View.VISIBLE
                : View.GONE);
        alertView.setText(alert);
    }

    public static Date getLastJoinTime() {
        return lastJoinTime;
    }

    private void closeDrawer() {
        drawer.closeDrawer(Gravity.START);
    }

    private void cancelPendingGroups() {
        // Removing through the iterator during the loop avoids a ConcurrentModificationException
        // on the HashSet.
        for (Iterator<CancelToken> iterator = pendingGroups.iterator();
             iterator.hasNext();) {
            CancelToken token = iterator.next();
            token.cancel();
            iterator.remove();
        }
    }

    private boolean isDrawerOpen() {
        return drawer.isDrawerOpen(Gravity.START);
    }

    /**
     * Joins the group referenced by the pending intent's URI, if there is one.
     */

    private void handleJoinIntent() {
        if (pendingIntent == null) {
            return;
        }

        Uri data = pendingIntent.getData();
        // An intent without a URI stays in pendingIntent, so it is checked again on the next
        // resume.
        if (data == null) {
            return;
        }

        // Mark pendingIntent as processed
        pendingIntent = null;

        // Expect a path of the form /j/<code>
        List<String> path = data.getPathSegments();
        // Example: path /j/abc gives segments [j, abc] and code abc, while /j alone or /x/abc only
        // logs and returns. In both cases pendingIntent has already been cleared.
        if (path == null || path.size() != 2 || !path.get(0).equals("j")) {
            Analytics.log("RootActivity",
                    "Could not parse URI: " + data.toString());
            return;
        }

        String code = path.get(1);
        // When the purchase offer is shown the join is dropped. pendingIntent is already null, so
        // the join is not retried.
        if (BillingManager.getInstance().shouldShowOffer(this)) {
            // Show premium purchase offer dialog
            PremiumDialogFragment.newInstance(
                    Analytics.PurchaseOrigin.GROUP_ADDITION)
                    .show(getSupportFragmentManager(), null);
            return;
        }

        // Cancel pending group additions before starting a new one
        cancelPendingGroups();

        RootLoadCallback callback = new RootLoadCallback(this);

        CancelToken token = callback.loadGroup(code);
        // loadGroup can return null; then nothing is tracked, no overlay appears and lastJoinTime
        // is left unchanged.
        if (token == null) {
            return;
        }
        pendingGroups.add(token);

        lastJoinTime = new Date();
        showWaiting();
    }

    private void showWaiting() {
        waitingVisible = true;
        // Style 1 is used only while the no-groups content is shown, style 0 otherwise.
        waitingView.setStyle(contentState != ContentState.NoGroups ? 0 : 1);
        // Starting from alpha 0 makes the overlay fade in over 400 ms.
        waitingView.setAlpha(0f);
        waitingView.setVisibility(View.VISIBLE);
        waitingView.animate().setDuration(400L).alpha(1f).start();
    }

    final void hideWaiting() {
        waitingVisible = false;
        // waitingVisible becomes false at once, but the view stays VISIBLE during the 400 ms fade
        // and is set GONE only when the animation ends.
        waitingView.animate().setDuration(400L).alpha(0f)
                .withEndAction(() -> waitingView.setVisibility(View.GONE)).start();
    }

    // region AlertListener members

    @Override
    public void onAlertUpdated() {
        updateAlert();
    }

    // endregion

    // region Activity members

    @Override
    public void onBackPressed() {
        // Allow back button to cancel loading
        if (waitingVisible) {
            // Tokens are cancelled and the set emptied before the overlay is hidden.
            cancelPendingGroups();
            hideWaiting();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize pending intent
        pendingIntent = getIntent();

        // pendingIntent, taken from the launch intent above, is only handled later in onResume,
        // after these views exist.
        setContentView(R.layout.activity_root);

        drawer = (DrawerLayout) findViewById(syritra.telvitor.com.syritra.R.id.root_drawer);
        waitingView = (WaitingView) findViewById(R.id.root_waiting);
        alertView = (TextView) findViewById(syritra.telvitor.com.syritra.R.id.root_alert);

        drawer.addDrawerListener(new RunPendingCallback(this));
        // Paired with removal in onDestroy, so group changes arrive even while the activity is
        // stopped. updateContent ignores them until onStart, which recomputes the content.
        GroupsCenter.getInstance().addListener(this);

        // Currently, groups may not be loaded
        updateContent(false);
    }

    @Override
    public void onDestroy() {
        GroupsCenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handled in onResume() unless the activity is already resumed
        pendingIntent = intent;
        if (resumed) {
            handleJoinIntent();
        }
    }

    @Override
    protected void onPause() {
        // Alert updates are received only while resumed; onResume adds the listener again and
        // refreshes the text that may have changed meanwhile.
        PermanentAlerts.removeListener(this);
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Handles an intent that arrived while the activity was not resumed.
        handleJoinIntent();
        PermanentAlerts.addListener(this);
        updateAlert();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        // Runs on every start because changes made while stopped were skipped.
        updateContent(false);
    }

    @Override
    protected void onStop() {
        started = false;
        // Collapse drawer menu when we don't see it anymore (e.g., due to returning to home screen).
        // This way, it will be closed when we return to the app again.
        if (isDrawerOpen()) {
            closeDrawer();
        }
        super.onStop();
    }

    // endregion

    // region Private members

    private void setDrawerLocked(boolean locked) {
        // Locked closed keeps the drawer shut and prevents opening it by swipe; updateContent uses
        // this only in the no-groups state.
        drawer.setDrawerLockMode(
                locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                        DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void updateContent(boolean forceEmpty) {
        // Prevent switching fragments before activity state is saved
        if (!started) return;

        Group group = GroupsCenter.getInstance().getCurrentGroup();
        boolean hasGroups = GroupsCenter.getInstance().getGroups().size() > 0;

        ContentState state;
        boolean locked;

        // Example: one group exists but getCurrentGroup() is null, which gives Empty with the
        // drawer unlocked. No groups and no current group give NoGroups with the drawer locked. A
        // current group gives Group.
        if (forceEmpty || (hasGroups && group == null)) {
            state = ContentState.Empty;
            locked = false;
        } else if (group == null) {
            state = ContentState.NoGroups;
            locked = true;
        } else {
            state = ContentState.Group;
            locked = false;
        }

        // The lock mode is applied on every call, even when the content is not switched.
        setDrawerLocked(locked);

        // Example: Group state with the same group as shownGroup skips the switch, while a
        // different group or any change of state replaces the fragment.
        boolean switchContent = contentState != state ||
                (contentState == ContentState.Group && shownGroup != group);
        if (!switchContent) return;

        Fragment targetFragment;
        if (state == ContentState.Group) {
            targetFragment = new TabbedFragment();
        } else if (state == ContentState.NoGroups) {
            targetFragment = new NoGroupsFragment();
        } else {
            targetFragment = new EmptyGroupFragment();
        }

        // Store fields to detect duplicate switches
        if (state == ContentState.Group) shownGroup = group;
        contentState = state;

        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentById(R.id.root_content);

        androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
        // Replacing existing content keeps at most one fragment in root_content.
        if (existing != null) {
            Log.v("RootActivity", "Replacing content fragment");
            tx.replace(R.id.root_content, targetFragment);
        } else {
            Log.v("RootActivity", "Adding content fragment");
            tx.add(R.id.root_content, targetFragment);
        }
        tx.commit();
    }

    // endregion

    // region ToolbarHost members

    @Override
    public void setToolbar(Toolbar toolbar) {
        // The toggle links the toolbar's navigation icon to the drawer, and syncState matches the
        // icon to the drawer's current state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    // endregion

    // region DrawerDelegate members

    @Override
    public void post(Runnable action) {
        // With the drawer closed, the action runs at once on the calling thread.
        if (!isDrawerOpen()) {
            action.run();
            return;
        }

        // If the drawer is open, run the action once the drawer is closed
        deferredActions.add(action);
        closeDrawer();
    }

    // endregion

    // region GroupsListener members

    @Override
    public void onCurrentGroupChanged(Group group, boolean groupAdded) {
        // A null current group forces Empty; otherwise the state is worked out again from
        // GroupsCenter.
        updateContent(group == null);
    }

    @Override
    public void onGroupAdded(Group group, boolean created) {}

    @Override
    public void onGroupRemoved() {}

    // endregion
}
