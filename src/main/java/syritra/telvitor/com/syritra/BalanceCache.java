/*
 * Caches one balance per group and drops it when the group's model changes. getInstance creates a
 * cache on first use, and the constructor registers it with the group's notification hubs. Those
 * hub callbacks reach notifyListeners, which clears the balance and calls the listeners, and the
 * next getBalance recalculates it.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one cache per group id and keeps the balance until the group's model data changes.
 */
public class BalanceCache {

    public interface ChangeListener {
        void onChanged(BalanceCache cache);
    }

    /**
     * Static and never emptied, so each cache and its group stay reachable for the life of the
     * process.
     */
    private static Map<String, BalanceCache> instances = new HashMap<>();

    /**
     * Repeated calls for the same group id return the same instance.
     */
    public static BalanceCache getInstance(Group group) {
        // Keyed by group id only: a later Group object with an id already seen gets the existing
        // cache, which still reads the group it was built with.
        String id = group.getGroupId();
        BalanceCache instance = instances.get(id);
        if (instance == null) {
            instance = new BalanceCache(group);
            instances.put(id, instance);
        }
        return instance;
    }

    private Set<ChangeListener> listeners = new HashSet<>();
    private Group group;
    /**
     * null means stale; getBalance fills it and notifyListeners clears it.
     */
    private GroupBalance balance = null;

    private BalanceCache(Group group) {
        this.group = group;

        // A non-empty change to group info, persons or entries clears the balance and notifies
        // listeners.
        for (Class<? extends ModelObject> clazz : Arrays.asList(
                GroupInfo.class,
                Person.class,
                ExpenseEntry.class)) {
            group.getNotificationHub(clazz).register(new ModelListenerAdapter(this));
        }
    }

    /**
     * Listeners are held in a set, so adding one twice registers it once. Notification order is
     * not defined.
     */
    public void addListener(ChangeListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Calculated lazily with filter 0, so every entry and every part of it counts.
     */
    public GroupBalance getBalance() {
        if (this.balance == null) {
            this.balance = GroupBalance.calculate(this.group, 0);
        }
        return this.balance;
    }

    final void notifyListeners() {
        // Cleared before the callbacks run, so a listener that calls getBalance gets a fresh
        // result.
        this.balance = null;
        for (ChangeListener listener : this.listeners) {
            listener.onChanged(this);
        }
    }
}
