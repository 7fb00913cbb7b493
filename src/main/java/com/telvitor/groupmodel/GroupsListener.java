package com.telvitor.groupmodel;

/**
 * An optional {@link com.telvitor.groupmodel.GroupsCenter}
 *   callback for receiving events when the group list is modified.
 * @see GroupsCenter#setCurrentGroup(Group) 
 * @see GroupsCenter#addListener(GroupsListener) 
 */
public interface GroupsListener {
    /**
     * Called when a group is added to the group list.
     *
     * @param newGroup the group that was added
     * @param created true for a group made on this device, false for one found by its code
     */
    void onGroupAdded(Group newGroup, boolean created);

    /**
     * Called when a group is removed from the group list.
     */
    void onGroupRemoved();

    /**
     * Called when the current group has been changed.
     *
     * @param newGroup the new group
     * @param groupAdded true when the change comes from adding a new group
     */
    void onCurrentGroupChanged(Group newGroup, boolean groupAdded);
}
