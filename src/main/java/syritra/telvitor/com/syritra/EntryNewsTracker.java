/*
 * Keeps a persisted set of entry IDs for each group and reports changes to it. init opens the
 * SharedPreferences store, creates one tracker per existing group from its saved IDs, and
 * registers a GroupListTracker for later groups; init must run before any load or save. Each
 * tracker listens to its group's ExpenseEntry notifications. Local notifications tell every static
 * NewsListener how many entries were created. Cloud notifications add created IDs and remove
 * deleted ones, then save the set and tell that tracker's EntryListeners. removeEntries removes
 * IDs on request through the same save-and-notify path.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telvitor.groupmodel.ChangeNotification;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ResultListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EntryNewsTracker implements ResultListener {

    public interface NewsListener {

        public void onEntryCount(Group group, int count);
    }

    public interface EntryListener {

        public void onEntriesChanged(Set<String> added, Set<String> deleted, EntryNewsTracker source);
    }

    /**
     * Shared by all trackers, so each NewsListener hears about local entry creation in every
     * group.
     */
    private static Set<NewsListener> newsListeners = new HashSet<>();

    /**
     * Keyed by group ID. addTracker replaces any tracker already stored under the same ID.
     */
    static Map<String, EntryNewsTracker> trackers = new HashMap<>();

    static SharedPreferences preferences;

    private final Group group;

    private Set<String> entryIds = new HashSet<>();

    private Set<EntryListener> entryListeners = new HashSet<>();

    /**
     * The IDs are copied because entryIds is changed later, and a set returned by
     * SharedPreferences.getStringSet must not be modified.
     */
    private EntryNewsTracker(Group group, Set<String> entryIds) {
        this.group = group;
        if (entryIds != null) {
            this.entryIds.addAll(entryIds);
        }
        group.getNotificationHub(ExpenseEntry.class).register(this);
    }

    public Group getGroup() {
        return this.group;
    }

    public Set<String> getEntryIds() {
        // Callers get a copy, so changing it does not affect the tracked set.
        return new HashSet<>(this.entryIds);
    }

    static void addTracker(Group group, Set<String> ids) {
        Log.d("EntryNewsTracker", "Adding tracker for group with ID" + group.getGroupId());
        EntryNewsTracker tracker = new EntryNewsTracker(group, ids);
        trackers.put(group.getGroupId(), tracker);
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("syritra.telvitor.com.syritra.EntryNewsTracker", Context.MODE_PRIVATE);

        GroupsCenter groupsCenter = GroupsCenter.getInstance();
        for (Group g : groupsCenter.getGroups()) {
            addTracker(g, loadEntryIds(g));
        }
        groupsCenter.addListener(new GroupListTracker());
    }

    private static Set<String> loadEntryIds(Group group) {
        // A group with no saved IDs yields an empty set.
        return preferences.getStringSet(group.getGroupId(), new HashSet<String>());
    }

    public void removeListener(EntryListener listener) {
        this.entryListeners.remove(listener);
    }

    private void applyRemovals(Collection<String> deleted) {
        // removeAll is true only if at least one ID was tracked, so nothing is saved or reported
        // when none match. When some match, listeners receive every requested ID as deleted.
        if (deleted != null && deleted.size() != 0 && this.entryIds.removeAll(deleted)) {
            saveEntryIds(this.entryIds, group);
            notifyListeners(null, deleted);
        }
    }

    public static EntryNewsTracker getTracker(Group group) {
        return trackers.get(group.getGroupId());
    }

    public static void addNewsListener(NewsListener listener) {
        newsListeners.add(listener);
    }

    private static void saveEntryIds(Set<String> ids, Group group) {
        // apply() writes the change in the background without blocking the caller.
        preferences.edit().putStringSet(group.getGroupId(), ids).apply();
    }

    public void addListener(EntryListener listener) {
        this.entryListeners.add(listener);
    }

    public void removeEntry(String id) {
        removeEntries(Collections.singletonList(id));
    }

    public void removeEntries(Collection<String> ids) {
        applyRemovals(ids);
    }

    private void notifyListeners(Collection<String> added, Collection<String> deleted) {
        for (EntryListener l : this.entryListeners) {
            // Each listener gets its own copies, and an empty or null side arrives as null.
            l.onEntriesChanged(added != null && added.size() > 0 ? new HashSet<>(added) : null,
                    deleted != null && deleted.size() > 0 ? new HashSet<>(deleted) : null, this);
        }
    }

    @Override
    public void onResult(ChangeNotification notification) {
        if (notification.getModelType() == ExpenseEntry.class) {
            if (notification.getSource() == ChangeNotification.NotificationSource.Local) {
                // Counts created entries for local changes only. Cloud changes never reach
                // NewsListeners.
                int numEntries = notification.getCreated().size();
                for (NewsListener l : newsListeners) {
                    l.onEntryCount(this.getGroup(), numEntries);
                }
            }
        }
        // This branch does not recheck the model type. It relies on the tracker being registered
        // only with the ExpenseEntry hub.
        if (notification.getSource() == ChangeNotification.NotificationSource.Cloud) {
            boolean changed = notification.getDeleted().size() > 0 || notification.getCreated().size() > 0;
            if (changed) {
                // if there is a new entry or there was a deletion, the entries needs to be saved
                Set<String> deleted = new HashSet<>();
                Set<String> created = new HashSet<>();
                for (String id : notification.getDeleted()) {
                    // Only IDs whose membership really changes are collected. Example: with
                    // tracked {a, b}, a cloud change deleting {b, c} and creating {a, d} yields
                    // deleted {b}, created {d} and tracked {a, d}.
                    if (this.entryIds.remove(id)) {
                        deleted.add(id);
                    }
                }
                for (String id : notification.getCreated()) {
                    if (this.entryIds.add(id)) {
                        created.add(id);
                    }
                }
                // When every ID was already in the expected state, nothing is saved and no
                // listener is called.
                if (created.size() + deleted.size() > 0) {
                    saveEntryIds(this.entryIds, this.group);
                    notifyListeners(created, deleted);
                }
            }
        }
    }
}
