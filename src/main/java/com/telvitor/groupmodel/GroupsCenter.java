package com.telvitor.groupmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Class which organizes the many group-related activities in an application.
 * This class also stores the {@link Group} object which encapsulates the data
 *   of the user's current group.
 * <p>
 * The class is a Singleton class whose reference can be accessed by using
 *   the {@link #getInstance()} method.
 */
@SuppressWarnings("unused")
public class GroupsCenter {

    /**
     * Set only by init; calling init again replaces it and reloads the groups from disk.
     */
    private static GroupsCenter instance;
    private SharedPreferences preferences;
    private Group currentGroup;
    private List<Group> groups;
    private boolean initialized = false;

    private Set<GroupsListener> listeners = new HashSet<>();

    final GroupDirectory directory;
    final CodeValidator codeValidator;

    private GroupsCenter(Context context, CodeValidator codeValidator) {
        groups = new ArrayList<>();
        directory = new GroupDirectory(context);
        this.codeValidator = codeValidator;

        // The preference file is named after this class and private to the app.
        String prefName = GroupsCenter.class.getName();
        this.preferences = context.getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
    }

    /**
     * @return the singleton instance of this class or null if
     *   {@link #init(Context, CodeValidator, ErrorListener)} has not
     *   been called yet
     */
    public static GroupsCenter getInstance() {
        return instance;
    }

    /**
     * Initialize the groups center and load all groups from local storage.
     * <p>
     * It is necessary to call this method before using the
     *   groups center for the first time.
     *
     * @param context the context to use for internal operations
     * @param codeValidator the {@link CodeValidator} to use
     * @param errorListener an {@link com.telvitor.groupmodel.GroupsCenter.ErrorListener}
     *   to forward exceptions to
     */
    public static void init(Context context, CodeValidator codeValidator,
                            final ErrorListener errorListener) {
        // Loading runs synchronously here, before init returns.
        instance = new GroupsCenter(context, codeValidator);
        instance.loadGroups(errorListener);
    }

    /**
     * Create a new group.
     *
     * @param cancelToken the {@link CancelToken} to be used
     * @param objects the {@link ModelObject} instances to use
     * @param callback an object receiving {@link Group} object creation
     *   events
     * @see Group#createGroupOnline(CancelToken, File, List, ResultCallback)
     */
    public void createGroup(CancelToken cancelToken,
                            List<? extends ModelObject> objects,
                            ResultCallback<Group> callback) {
        // Only the file name is chosen here, dated today and suffixed if already taken.
        Group.createGroupOnline(
                cancelToken,
                directory.newGroupFile(),
                objects,
                new GroupPersistingCallback(this, callback)
        );
    }

    /**
     * @return the current list of {@link Group} objects
     */
    public List<Group> getGroups() {
        // A copy, so callers cannot change the internal list.
        return new ArrayList<>(groups);
    }

    /**
     * A callback for receiving errors asynchronous errors.
     *
     * @see #init(Context, CodeValidator, ErrorListener)
     */
    public interface ErrorListener {
        /**
         * Called when an error occurs during asynchronous operations.
         *
         * @param error the exception to receive
         */
        void onError(ModelException error);
    }

    /**
     * A directory that cannot be made aborts with a RuntimeException; an unreadable group file is
     * reported, logged and skipped, and loading goes on.
     */
    private void loadGroups(ErrorListener callback) {
        File dir = directory.root;

        // Create groups directory if necessary
        if (!dir.exists()) {
            Log.d("GroupsCenter", "Making groups directory");
            if (!dir.mkdir()) {
                throw new RuntimeException("Could not make groups directory");
            }
        }

        // Iterate over group files and load them
        for (File file : dir.listFiles(new MtgFileFilter(this))) {
            Log.d("GroupsCenter", "Group found: " + file.getName());
            try {
                Group group = Group.open(file);
                groups.add(group);
            } catch (IOException e) {
                // With no listener the error is only logged.
                if (callback != null) {
                    callback.onError(ModelException.internal(
                            "Could not read group", e));
                }
                Log.e("GroupsCenter", "Could not read group at path: " +
                        file.getAbsolutePath(), e);
            }
        }

        // The saved ID is restored when it matches a loaded group; otherwise the first loaded
        // group becomes current.
        if (groups.size() > 0) {
            // Set current group to last used group
            String groupId = preferences.getString(
                    "GroupsCenter.current_group", null);

            Group current = null;
            if (groupId != null) {
                for (Group group : groups) {
                    if (group.getGroupId().equals(groupId)) {
                        current = group;
                        break;
                    }
                }
            }
            if (current == null) {
                current = groups.get(0);
            }

            // No notification: the listener set is still empty during init.
            setCurrentGroupInternal(current, false, false);
        }

        // Set even when some group files failed to load.
        initialized = true;
    }

    /**
     * Add a listener receiving callbacks when the group list is modified.
     *
     * @param listener the listeners to add
     */
    @SuppressWarnings("WeakerAccess")
    public void addListener(GroupsListener listener) {
        // A HashSet, so adding the same listener twice has no effect and notification order is not
        // defined.
        listeners.add(listener);
    }

    /**
     * @return whether the group list has been loaded from disk
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Remove a listener from the queue of active listeners.
     *
     * @param listener the listener to remove
     */
    @SuppressWarnings("WeakerAccess")
    public void removeListener(GroupsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Create a group kept on this device only.
     *
     * @param cancelToken the {@link CancelToken} to be used
     * @param objects the {@link ModelObject} instances to use
     * @param callback an object receiving {@link Group} object creation
     *   events
     * @see Group#createGroupLocally(CancelToken, File, List, ResultCallback)
     */
    public void createLocalGroup(CancelToken cancelToken, List<? extends ModelObject> objects,
                                 ResultCallback<Group> callback) {
        Group.createGroupLocally(
                cancelToken,
                directory.newGroupFile(),
                objects,
                new GroupPersistingCallback(this, callback)
        );
    }

    /**
     * Look up a group by its code.
     * <p>
     * If a group is found, it is set as the current group.
     *
     * @param cancelToken the {@link CancelToken} to be used
     * @param code the group code to lookup
     * @param callback an object receiving {@link Group} object creation
     *   events and errors
     * @see Group#joinGroup(CancelToken, File, String, ResultCallback)
     */
    @SuppressWarnings("unchecked")
    public void lookupGroup(CancelToken cancelToken, String code,
                            ResultCallback<Group> callback) {
        // Checked before anything else runs.
        if (code == null) {
            throw new IllegalArgumentException("Code must not be null");
        }

        try {
            // The validator may reject the code by throwing; the callback then gets that error and
            // no lookup starts.
            codeValidator.validate(code);
        } catch (ModelException e) {
            if (callback != null) {
                callback.onResult(null, e);
            }
            return;
        }

        // GroupCodeCallback adds a found group to the list and makes it current.
        Group.joinGroup(
                cancelToken,
                directory.newGroupFile(),
                code,
                new GroupCodeCallback(this, callback)
        );
    }

    /**
     * Add a group to the group list, notify listeners that a group
     *   was added and make it the current group.
     *
     * @param newGroup the {@link Group} to be added
     * @param created true for a group made on this device, false for one found by its code
     */
    final void addGroup(Group newGroup, boolean created) {
        // Add group to group list
        groups.add(newGroup);

        // Notify receivers of group list modification
        for (GroupsListener listener : listeners) {
            // Listeners hear of the addition before the current group changes, so the old current
            // group is still visible here.
            listener.onGroupAdded(newGroup, created);
        }

        // Set current group
        setCurrentGroupInternal(newGroup, true, true);
    }

    /**
     * @return the current {@link Group} or null if the group list is
     *   empty
     * @see #setCurrentGroup(Group)
     */
    public Group getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Set the current group and optionally notify listeners of the change.
     *
     * @param newCurrent the new current group
     * @param groupAdded true when the change comes from adding a new group
     * @param notifyReceivers true iff {@link GroupsListener} receivers
     *   should be notified of the change
     */
    private void setCurrentGroupInternal(Group newCurrent,
                                         boolean groupAdded,
                                         boolean notifyReceivers) {
        // Compared by identity; setting the same group again, or null over null, writes nothing
        // and notifies no one.
        if (currentGroup == newCurrent) {
            // No change
            return;
        } else if (newCurrent != null && groups != null &&
                !groups.contains(newCurrent)) {
            // New group is difference than the current group,
            //   but is unknown to this class
            throw new IllegalArgumentException("Unknown group supplied");
        }

        currentGroup = newCurrent;

        if (currentGroup != null) {
            // This stored ID is what loadGroups restores on the next start; apply() writes in the
            // background.
            preferences.edit()
                    .putString("GroupsCenter.current_group", currentGroup.getGroupId())
                    .apply();
        } else {
            preferences.edit()
                    .remove("GroupsCenter.current_group")
                    .apply();
        }

        if (notifyReceivers) {
            for (GroupsListener listener : listeners) {
                // newCurrent may be null when the last group was removed.
                listener.onCurrentGroupChanged(newCurrent, groupAdded);
            }
        }
    }

    /**
     * Set the current group and notify listeners of the change.
     *
     * @param newCurrent the new current group
     */
    public void setCurrentGroup(Group newCurrent) {
        // Changes made here are reported with groupAdded false.
        setCurrentGroupInternal(newCurrent, false, true);
    }

    public void removeGroup(Group group) {
        // Recorded before removal; the replacement is picked after removal, so the removed group
        // cannot be chosen again.
        boolean isCurrentGroup = (getCurrentGroup() == group);
        // group must be non-null; it is shut down before leaving the list.
        group.shutdown();
        groups.remove(group);
        if (isCurrentGroup) {
            // Set new current group from local list, or use null
            setCurrentGroupInternal(
                    groups.size() > 0 ? groups.get(0) : null,
                    false,
                    true
            );
        }
        // Notify listeners of change
        for (GroupsListener listener : listeners) {
            // Sent after any change of current group has been reported.
            listener.onGroupRemoved();
        }
    }

    /**
     * Simple class encapsulating a reference to the directory for
     *   storing group data.
     */
    static class GroupDirectory {
        /**
         * Group files share this extension; loadGroups reads them back from root.
         */
        final String extension = "mtg";
        final File root;

        GroupDirectory(Context context) {
            // Kept under the app's private files directory.
            root = new File(context.getFilesDir(), "groups");
        }

        /**
         * @return a new file in which to store group data
         */
        File newGroupFile() {
            // Names look like yyyy-MM-dd.mtg, then yyyy-MM-dd_1.mtg, yyyy-MM-dd_2.mtg while
            // earlier names exist.
            String pattern = "yyyy'-'MM'-'dd";
            // Locale.US keeps the digits ASCII whatever the device locale.
            String dateStr = new SimpleDateFormat(pattern, Locale.US).format(new Date());
            String basename = dateStr + "." + extension;
            File newFile = new File(root, basename);

            // The file is not created here, so two calls before either file exists return the same
            // name.
            for (int i = 1; newFile.exists(); i++) {
                String newBasename = dateStr + "_" + Integer.toString(i) + "." + extension;
                newFile = new File(root, newBasename);
            }

            return newFile;
        }
    }

}
