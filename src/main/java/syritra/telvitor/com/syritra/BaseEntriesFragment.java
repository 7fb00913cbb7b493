/*
 * Lists the current group's expense entries and marks the new ones, with three id sets feeding one
 * marker per row. The group is fixed in onCreate, and the fragment listens to that group's entry
 * hub and news tracker. Every change goes through markChanged, which sets viewDirty and refreshes
 * at once only while resumed, otherwise on the next onResume or onCreateView. refreshRecycler
 * rereads entries and persons from the group, and the adapter reads those fields directly.
 * Runnables posted on the main-thread handler act on the sets later and are all cancelled in
 * onDestroy.
 */
package syritra.telvitor.com.syritra;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvitor.groupmodel.ChangeNotification;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The entries of the current group, newest first, with pull to refresh. A tap opens the entry.
 * Entries that other devices added and that were not seen yet, entries that other devices changed
 * a moment ago, and entries added here that are not uploaded yet are marked as new.
 */
public class BaseEntriesFragment extends Fragment
        implements TabbedFragment.TabVisibilityListener, EntryNewsTracker.EntryListener, ResultListener {

    /**
     * How long an entry changed on another device stays marked.
     */
    private static final long RECENT_UPDATE_MARK_MILLIS = 3000;

    /**
     * Fixed in onCreate; if the current group changes later, this fragment keeps showing the group
     * it started with.
     */
    Group group;
    List<ExpenseEntry> entries = new ArrayList<>();
    /**
     * Ids of the entries that the group's news tracker counts as new.
     */
    Set<String> entryIds = new HashSet<>();
    /**
     * Ids from cloud updates, handed to a runnable that is posted RECENT_UPDATE_MARK_MILLIS later.
     */
    Set<String> recentlyUpdatedIds = new HashSet<>();
    /**
     * Ids created here in a group with a code; they are handed to a runnable once a notification
     * lists them as uploaded.
     */
    Set<String> localPendingIds = new HashSet<>();
    /**
     * Set when the entries changed since the list was last filled.
     */
    boolean viewDirty = true;
    /**
     * True while the fragment is resumed.
     */
    boolean resumed = false;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    private List<Person> persons = new ArrayList<>();
    private View emptyView;
    private String subtitle = null;
    /**
     * onDestroy removes everything still pending on this handler, so no runnable runs against a
     * destroyed fragment.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Orders the group's entries for the list, newest date first.
     */
    protected List<ExpenseEntry> sortEntries(List<ExpenseEntry> list) {
        // Sorts in place: the list passed in is the one changed and returned.
        Collections.sort(list, new EntryComparator(this));
        return list;
    }

    /**
     * Fills the list again from the group, if the entries changed and the list exists.
     */
    void refreshRecycler() {
        // Before onCreateView there is no list; viewDirty stays set, so the first real refresh
        // still happens.
        if (!viewDirty || recyclerView == null) {
            return;
        }
        viewDirty = false;
        entries = sortEntries(group.getObjects(ExpenseEntry.class));
        persons = ModelUtilities.getPersons(group);
        // A full rebind, since after sorting any entry may have moved.
        recyclerView.getAdapter().notifyDataSetChanged();
        // The empty view shows only when the group has no entries.
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void markChanged() {
        viewDirty = true;
        // While paused only the flag is set, so several background changes cost a single refresh
        // on resume.
        if (resumed) {
            refreshRecycler();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = GroupsCenter.getInstance().getCurrentGroup();
        EntryNewsTracker tracker = EntryNewsTracker.getTracker(group);
        // A group may have no tracker; then no ids are marked from news and no listener is added.
        // The ids known now are copied, and later ones arrive in onEntriesChanged.
        if (tracker != null) {
            entryIds.addAll(tracker.getEntryIds());
            tracker.addListener(this);
        }
        // The fragment is the ResultListener, so hub changes reach onResult; it is unregistered in
        // onDestroy.
        group.getNotificationHub(ExpenseEntry.class).register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entries, container, false);
        refreshLayout = view.findViewById(R.id.entries_refresh);
        refreshLayout.setOnRefreshListener(new GroupRefreshListener(this));
        emptyView = view.findViewById(R.id.entries_empty);
        if (subtitle != null) {
            ((TextView) emptyView.findViewById(R.id.no_entries_subtitle)).setText(subtitle);
        }
        recyclerView = view.findViewById(R.id.entries_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new EntryAdapter());
        // Forced to true, since a new view has a fresh adapter whatever the flag said before.
        viewDirty = true;
        // Runs even when not resumed, because recyclerView has only just been set.
        refreshRecycler();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        refreshRecycler();
    }

    @Override
    public void onPause() {
        // Cleared before super, so changes from here on only set viewDirty.
        resumed = false;
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Uses the group stored in onCreate, the same one it was registered with.
        group.getNotificationHub(ExpenseEntry.class).unregister(this);
        EntryNewsTracker tracker = EntryNewsTracker.getTracker(group);
        if (tracker != null) {
            tracker.removeListener(this);
        }
        // Drops pending runnables that would otherwise run after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onTabShown() {
        // markChanged sets viewDirty even without a data change, so showing the tab always
        // rebuilds the list while resumed.
        markChanged();
    }

    /**
     * Leaving the list counts its new entries as seen.
     */
    @Override
    public void onTabHidden() {
        EntryNewsTracker tracker = EntryNewsTracker.getTracker(group);
        // Nothing is posted when no entry is new.
        if (tracker != null && entryIds.size() > 0) {
            // A copy is posted, so ids added to entryIds before the runnable runs are not part of
            // this batch.
            handler.post(new MarkEntriesSeenRunnable(this, tracker, new HashSet<>(entryIds)));
        }
    }

    @Override
    public void onEntriesChanged(Set<String> added, Set<String> deleted, EntryNewsTracker source) {
        // Either set may be null; a null set is skipped.
        if (added != null) {
            entryIds.addAll(added);
        }
        if (deleted != null) {
            entryIds.removeAll(deleted);
        }
        markChanged();
    }

    @Override
    public void onResult(ChangeNotification notification) {
        // Cloud changes come from other devices; every other source is treated as a change made on
        // this device.
        if (notification.getSource() == ChangeNotification.NotificationSource.Cloud) {
            // Copied, so the set given to the delayed runnable is not the notification's own.
            Set<String> updated = new HashSet<>(notification.getUpdated());
            if (updated.size() > 0) {
                recentlyUpdatedIds.addAll(updated);
                // Example: an entry updated at time t is marked from t until the runnable runs at
                // t + 3000 ms.
                handler.postDelayed(new RemoveEntriesRunnable(this, updated), RECENT_UPDATE_MARK_MILLIS);
            }
        } else {
            // Only groups that sync upload their entries, so only theirs wait for the upload.
            if (group.hasCode()) {
                localPendingIds.addAll(notification.getCreated());
            }
            // Uploaded ids go to a runnable that runs after this callback, so an entry created and
            // uploaded in one notification is first added to localPendingIds above.
            if (notification.getUploaded().size() > 0) {
                handler.post(new RemoveUnusedRunnable(this, new HashSet<>(notification.getUploaded())));
            }
        }
        // Every notification refreshes, even one that carries no ids.
        markChanged();
    }

    class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder> {
        /**
         * Gives code that holds the adapter, such as the click listener built in
         * onCreateViewHolder, a way back to the fragment.
         */
        final BaseEntriesFragment outer = BaseEntriesFragment.this;

        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_entry, parent, false);
            EntryViewHolder holder = new EntryViewHolder(parent.getContext(), view);
            view.setOnClickListener(new EntryClickListener(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(EntryViewHolder holder, int position) {
            ExpenseEntry entry = entries.get(position);
            String id = entry.getGlobalId();
            // A row is marked new if its id is in any of the three sets; an id in several sets is
            // still marked once.
            holder.bind(entry, persons, entryIds.contains(id) || recentlyUpdatedIds.contains(id)
                    || localPendingIds.contains(id));
        }

        @Override
        public int getItemCount() {
            // Reads entries as last set by refreshRecycler, so the count matches the data until
            // the next notifyDataSetChanged.
            return entries.size();
        }
    }
}
