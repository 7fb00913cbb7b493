/*
 * Shows the current group as two pager tabs, an overview and an entries page, under a toolbar. The
 * toolbar's title follows the group's GroupInfo, and the entries tab has a badge with the count
 * from the group's EntryNewsTracker. A visible-tab set, changed by showTab and hideTab from
 * TabPageChangeListener, makes each page get one shown call per appearance and one hidden call per
 * disappearance. The group is read in onCreateView and used by onStart, and listeners added in
 * onStart are removed in onStop.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvitor.groupmodel.ChangeNotification;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ResultListener;

import java.util.HashSet;
import java.util.Set;

public class TabbedFragment extends Fragment implements ResultListener,
        EntryNewsTracker.EntryListener {

    public static class EmptyEntriesFragment extends BaseEntriesFragment {

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // 88 dp are converted to pixels and rounded, for example 264 px at density 3, and that
            // space is kept below the last entry.
            int bottomSpace = Math.round(app.groupedlist.ui.util.ComponentUtils.dpToPx(getActivity(),
                    88.0F));
            // Keep space below the last entry
            getRecyclerView().addItemDecoration(new BottomSpaceDecoration(this, bottomSpace));
        }
    }

    class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        /**
         * Cached per adapter instance, so showTab, hideTab and handleMenuItem get the same page
         * objects that the pager shows.
         */
        private OverviewFragment overviewFragment = null;
        private BaseEntriesFragment emptyFragment = null;

        TabPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Always two pages: for any position other than 0 or 1, getPageTitle returns null and
            // getItem throws.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return TabbedFragment.this.getString(R.string.tab_overview);
                case 1:
                    return TabbedFragment.this.getString(R.string.entries);
                default:
                    return null;
            }
        }

        public OverviewFragment getOverviewFragment() {
            return overviewFragment;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Created once and cached, so showTab and hideTab, which call getItem, reach the
                    // same instance. The toolbar menu is cleared first, so its items are added
                    // only once.
                    if (overviewFragment == null) {
                        overviewFragment = OverviewFragment.newInstance();
                        toolbar.getMenu().clear();
                        overviewFragment.onCreateOptionsMenu(toolbar.getMenu(),
                                TabbedFragment.this.getActivity().getMenuInflater());
                    }
                    return overviewFragment;
                case 1:
                    if (emptyFragment == null) {
                        emptyFragment = new EmptyEntriesFragment();
                        // The hint subtitle is set only once, when the page is created.
                        emptyFragment.setSubtitle(TabbedFragment.this.getString(R.string.no_entries_hint));
                    }
                    return emptyFragment;
                default:
                    throw new IndexOutOfBoundsException("No fragment for this position");
            }
        }
    }

    /**
     * Every page must implement this, because showTab and hideTab cast getItem's result to it.
     */
    public interface TabVisibilityListener {

        void onTabShown();

        void onTabHidden();
    }

    private ToolbarHost toolbarHost = null;
    private Group group;
    /**
     * Package-visible so that TabPageChangeListener can read the page count.
     */
    TabbedFragment.TabPagerAdapter pagerAdapter = null;
    private Toolbar toolbar;
    private TextView titleView;
    private TabLayout tabLayout;

    /**
     * Positions currently counted as on screen. onCreateView starts it with 0 because the pager
     * opens on the overview.
     */
    private Set<Integer> visibleTabs = new HashSet<>();

    void showTab(int position) {
        // add returns false for a position already present, so repeated scroll callbacks notify a
        // page only once.
        if (!visibleTabs.add(position)) {
            return;
        }

        Log.v("TabbedFragment", "Tab " + position + " appears");
        ((TabbedFragment.TabVisibilityListener) pagerAdapter.getItem(position))
                .onTabShown();
    }

    void hideTab(int position) {
        // Hiding a position that is not in the set does nothing, so the hidden call is never
        // repeated.
        if (!visibleTabs.remove(position)) {
            return;
        }

        Log.v("TabbedFragment", "Tab " + position + " disappears");
        ((TabbedFragment.TabVisibilityListener) pagerAdapter.getItem(position))
                .onTabHidden();
    }

    private void updateTabBadge() {
        final EntryNewsTracker tracker = EntryNewsTracker.getTracker(group);
        // With no tracker the badge is left as it is. Example: 3 new entry ids give badge "3", and
        // zero clears the badge with null.
        if (tracker != null) {
            int count = tracker.getEntryIds().size();
            tabLayout.setBadge(1,
                    count > 0 ? Integer.toString(count) : null);
        }
    }

    private void updateTitle() {
        GroupInfo info = ModelUtilities.getGroupInfo(group);
        // When there is no group info, the title is cleared.
        titleView.setText(info != null ? info.getName() : null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listeners added here are removed again in onStop.
        group.getNotificationHub(GroupInfo.class).register(this);
        updateTitle();
        EntryNewsTracker tracker = EntryNewsTracker.getTracker(group);
        if (tracker != null) {
            tracker.addListener(this);
        }
        updateTabBadge();
    }

    @Override
    public void onStop() {
        group.getNotificationHub(GroupInfo.class).unregister(this);
        EntryNewsTracker tracker = EntryNewsTracker.getTracker(group);
        if (tracker != null) {
            tracker.removeListener(this);
        }

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                            ViewGroup container, Bundle savedInstanceState) {
        // The group is fixed when the view is created; RootActivity replaces this fragment with a
        // new instance when the current group changes.
        group = GroupsCenter.getInstance().getCurrentGroup();

        View root = inflater
                .inflate(R.layout.fragment_tabbed, container,
                        false);

        toolbar = root.findViewById(R.id.tab_toolbar);
        // Set in onAttach only when the context implements ToolbarHost; otherwise the toolbar
        // stays unconfigured.
        if (toolbarHost != null) {
            toolbarHost.setToolbar(toolbar);
        }
        toolbar.setOnMenuItemClickListener(new MenuItemForwarder(this));

        titleView = root.findViewById(R.id.tab_bar_title);

        // The child fragment manager nests the pages inside this fragment.
        pagerAdapter = new TabbedFragment.TabPagerAdapter(
                getChildFragmentManager());
        ViewPager pager = root.findViewById(R.id.tabbed_activity_pager);
        pager.setAdapter(pagerAdapter);

        tabLayout = root.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);

        // region Expenditure Menu display logic

        androidx.fragment.app.FragmentManager childManager = getChildFragmentManager();

        // Add fragment with UI once
        Fragment menuFragment = childManager
                .findFragmentById(R.id.tabbed_activity_floating_container);
        // Child fragments survive view recreation, so the menu fragment is added only when none is
        // already in its container.
        if (menuFragment == null) {
            menuFragment = AddObjectMenuFragment.newInstance(group);
            androidx.fragment.app.FragmentTransaction transaction = childManager.beginTransaction();
            transaction.add(R.id.tabbed_activity_floating_container,
                    menuFragment);
            transaction.commit();
        }

        // endregion

        visibleTabs.add(0);
        pager.addOnPageChangeListener(new TabPageChangeListener(this));

        return root;
    }

    public boolean handleMenuItem(MenuItem item) {
        // Until the adapter has created page 0 there is no overview, and the item is reported as
        // not handled.
        if (pagerAdapter.getOverviewFragment() != null) {
            return pagerAdapter.getOverviewFragment().onOptionsItemSelected(item);
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ToolbarHost) {
            toolbarHost = (ToolbarHost) context;
        } else {
            Log.w("TabbedFragment", "No toolbar configuration found");
        }
    }

    @Override
    public void onResult(ChangeNotification notification) {
        // Only GroupInfo notifications update the title; all others are ignored.
        if (notification.getModelType() == GroupInfo.class) {
            updateTitle();
        }
    }

    // region EntryNewsTracker.EntryListener members

    @Override
    public void onEntriesChanged(Set<String> created, Set<String> updated,
                  EntryNewsTracker tracker) {
        // The created and updated sets are not examined; the badge is recomputed from the
        // tracker's current ids.
        updateTabBadge();
    }

    // endregion
}
