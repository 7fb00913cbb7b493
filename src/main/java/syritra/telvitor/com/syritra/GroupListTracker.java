/*
 * Keeps the entry news trackers in step with the list of groups: each added group gets a tracker,
 * and after any removal every tracked group id no longer in the groups center is dropped together
 * with its stored preference entry.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.GroupsListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class GroupListTracker implements GroupsListener {

    @Override
    public void onGroupAdded(Group group, boolean created) {
        EntryNewsTracker.addTracker(group, null);
    }

    @Override
    public void onGroupRemoved() {
        List<Group> groups = GroupsCenter.getInstance().getGroups();
        List<String> groupIds = new ArrayList<>();
        for (Group group : groups) {
            groupIds.add(group.getGroupId());
        }
        // The removal callback names no group, so the tracked ids are copied and reduced by the
        // current ids; e.g. tracked a, b, c with groups a, c leaves b. Working on a copy also lets
        // the loop below remove from trackers.
        Set<String> deletedGroupIds = new HashSet<>(EntryNewsTracker.trackers.keySet());
        deletedGroupIds.removeAll(groupIds);

        for (String deletedGroupId : deletedGroupIds) {
            Log.d("EntryNewsTracker", "Removing group with ID " + deletedGroupId);
            EntryNewsTracker.trackers.remove(deletedGroupId);
            EntryNewsTracker.preferences.edit()
                    .remove(deletedGroupId)
                    .apply();
        }
    }

    @Override
    public void onCurrentGroupChanged(Group group, boolean groupAdded) {
        // Ignore for now.
    }
}
