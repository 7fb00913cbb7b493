/*
 * Runs a two-page wizard that creates a group. The first page collects a name, a default currency
 * and whether to track online, and the second collects persons. The group and its persons are then
 * sent to GroupsCenter as an online or a local group. While a request runs, the activity is in a
 * waiting state: page menus are hidden, a cancel action and an overlay appear, and the request's
 * CancelToken sits in pendingRequests. Back, Up and cancel either step back a page or cancel the
 * pending tokens and leave the waiting state.
 */
package syritra.telvitor.com.syritra;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseInstallation;
import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.GroupsCenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CreateGroupActivity extends AppCompatActivity
        implements CreateGroupNameFragment.GroupSubmitListener, AddPersonsFragment.OnPersonsChosenListener {
    private View rootView, waitingView;
    private ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Holds the tokens of create requests started by submitGroup; discardPending cancels them and
     * clears the set.
     */
    private Set<CancelToken> pendingRequests = new HashSet<>();

    private boolean resumed = false, waiting = false;

    final void showError(final AppException exception) {
        // Skipped while paused or before onCreate has found rootView; the error is then dropped,
        // not queued.
        if (resumed && rootView != null)
            exception.show(this, rootView);
    }

    final void selectPage(final int position) {
        // Only the current page adds options-menu items, and no page does while waiting, so the
        // cancel menu from onCreateOptionsMenu stands alone then; invalidateOptionsMenu rebuilds
        // the menu from these flags.
        for (int i = 0; i < pagerAdapter.getCount(); i++)
            pagerAdapter.getItem(i).setHasOptionsMenu(!waiting && i == position);
        invalidateOptionsMenu();
    }

    private void refreshPage() {
        selectPage(pager.getCurrentItem());
    }

    private void discardPending() {
        // An explicit Iterator lets each token be removed during the loop without a
        // ConcurrentModificationException.
        for (Iterator<CancelToken> iterator = pendingRequests.iterator();
             iterator.hasNext(); ) {
            CancelToken token = iterator.next();
            token.cancel();
            iterator.remove();
        }
    }

    /**
     * @return Whether the previous page was shown
     */
    private boolean goToPreviousPage() {
        int position = pager.getCurrentItem();
        if (position > 0) {
            pager.setCurrentItem(position - 1, true);
            return true;
        }
        return false;
    }

    private void showWaiting() {
        // The flag is set before refreshPage so selectPage hides every page menu and
        // onCreateOptionsMenu inflates the cancel menu; Up is turned off, leaving back or cancel
        // as the way out.
        waiting = true;
        refreshPage();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        waitingView.setAlpha(0F);
        waitingView.setVisibility(View.VISIBLE);
        waitingView.animate()
                .setDuration(400L).alpha(1F).start();
    }

    final void hideWaiting() {
        waiting = false;
        refreshPage();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        waitingView.animate()
                .setDuration(400L).alpha(0F).start();
        waitingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While waiting, back cancels the request and stays on the current page instead of
        // navigating.
        if (waiting) {
            discardPending();
            hideWaiting();
        } else if (!goToPreviousPage()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.padded_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        rootView = findViewById(R.id.create_group_root);
        waitingView = findViewById(R.id.create_group_waiting);
        pager = (ViewPager) findViewById(R.id.create_group_pager);
        pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new CreateGroupPageListener(this));

        // Reflection swaps ViewPager's private mScroller field for a SlowScroller built with this
        // activity; if the field is missing or cannot be set, the default scroller stays and only
        // a warning is logged.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            SlowScroller scroller = new SlowScroller(this, this);
            field.set(pager, scroller);
        } catch (Exception e) {
            Log.w("CreateGroupActivity", "Could not set scroller");
        }

        refreshPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (waiting) {
            getMenuInflater().inflate(R.menu.menu_cancel, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up steps back one page first and finishes only from the first page, the same as back
        // outside the waiting state.
        if (item.getItemId() == android.R.id.home) {
            if (!goToPreviousPage()) {
                finish();
            }
            return true;
        }
        if (item.getItemId() == R.id.action_cancel) {
            discardPending();
            hideWaiting();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    private void submitGroup(final List<Person> list) {

        // Further submits are ignored while a request is outstanding.
        if (waiting) return;

        final boolean hasAccount = groupInfo.hasAccount;

        // The connectivity check applies only to online groups; local groups skip it.
        if (hasAccount && !ReachabilityChecker.isOnline()) {
            showError(AppException.noNetworkConnection());
            return;
        }

        if (list.size() == 0) {
            showError(AppException.withTitle(getString(R.string.no_persons)));
            return;
        }

        // The request list holds the new GroupInfo first and then the chosen persons; it is
        // raw-typed because it mixes both types.
        final List listItems = new ArrayList<>();
        // The fully qualified name tells the model GroupInfo apart from the nested
        // CreateGroupActivity.GroupInfo, which only holds the first page's input.
        final syritra.telvitor.com.syritra.GroupInfo newGroup = new syritra.telvitor.com.syritra.GroupInfo();
        newGroup.setName(groupInfo.name);
        newGroup.setDefaultCurrencyCode(groupInfo.currency);
        newGroup.setCurrencyRates(CurrencyCenter.getInstance().getRates());
        listItems.add(newGroup);
        listItems.addAll(list);

        // use this installation's id if available
        final String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        // The creator installation id is skipped when no installation id is available.
        if (id != null) newGroup.setCreatorInstallationId(id);

        // The waiting state and the token are set up before the request starts, so back or cancel
        // can reach the token at once.
        showWaiting();
        final CancelToken cancelToken = new CancelToken();
        pendingRequests.add(cancelToken);
        // CreateGroupCallback receives this timeout object along with the activity, and the same
        // token goes to both the timeout and the GroupsCenter call.
        final CreateGroupTimeoutRequest timeout = new CreateGroupTimeoutRequest(this, cancelToken, hasAccount, list);
        if (hasAccount)
            GroupsCenter.getInstance().createGroup(cancelToken, listItems,
                    new CreateGroupCallback(this, timeout));
        else
            GroupsCenter.getInstance().createLocalGroup(cancelToken, listItems,
                    new CreateGroupCallback(this, timeout));
    }

    @Override
    public void onSubmit(String groupName, String defaultCurrencyCode, boolean trackOnline) {
        groupInfo = new GroupInfo(trackOnline, groupName, defaultCurrencyCode);
        // Stores the first page's input for submitGroup and slides to the persons page at index 1.
        pager.setCurrentItem(1, true);
    }

    @Override
    public void onPersonsChosen(List<Person> persons) {
        submitGroup(persons);
    }

    GroupInfo groupInfo;

    static class GroupInfo {
        final boolean hasAccount;
        final String name, currency;

        GroupInfo(boolean hasAccount, String name, String currency) {
            this.hasAccount = hasAccount;
            this.name = name;
            this.currency = currency;
        }
    }

    /**
     * Caches both pages, so repeated getItem calls, such as those in selectPage, return the same
     * fragment instances.
     */
    private static class GroupPagerAdapter extends FragmentPagerAdapter {
        private Fragment firstPage = null, secondPage = null;

        GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (firstPage == null)
                        firstPage = new CreateGroupNameFragment();
                    return firstPage;
                case 1:
                    if (secondPage == null)
                        secondPage = new AddPersonsFragment();
                    return secondPage;
            }
            throw new IndexOutOfBoundsException("No fragment for position");
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
