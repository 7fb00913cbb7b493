/*
 * Sorts groups by where their id sits in a saved list of ids and places unlisted ids last;
 * GroupsAdapter uses it to restore the drawer order it keeps in preferences.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;

import java.util.Comparator;
import java.util.List;

/**
 * Orders groups by where their id appears in order. For order [b, a], b comes before a, and both
 * come before unlisted groups. Unlisted groups compare as equal to each other.
 */
class GroupOrderComparator implements Comparator<Group> {
    final GroupsAdapter owner;
    final List order;

    GroupOrderComparator(GroupsAdapter adapter, List order) {
        this.owner = adapter;
        this.order = order;
    }

    @Override
    public int compare(Group group, Group group2) {
        int indexOne = order.indexOf(group.getGroupId());
        int indexTwo = order.indexOf(group2.getGroupId());
        // Two unlisted groups both give -1 and compare equal, so Collections.sort, which is
        // stable, keeps their incoming order.
        if (indexOne == indexTwo) {
            return 0;
        }
        else if (indexOne == -1) {
            return 1;
        }
        else if (indexTwo == -1) {
            return -1;
        }
        else if (indexOne > indexTwo) {
            return 1;
        }
        else {
            return -1;
        }
    }
}
