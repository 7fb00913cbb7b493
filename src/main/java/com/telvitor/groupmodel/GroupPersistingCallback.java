/*
 * Wraps a group-creation callback so that a successful group is registered with GroupsCenter
 * before the result is passed to the next callback, if one exists.
 */
package com.telvitor.groupmodel;

class GroupPersistingCallback implements ResultCallback<Group> {
    final GroupsCenter persister;
    final ResultCallback next;

    GroupPersistingCallback(GroupsCenter persister, ResultCallback next) {
        this.persister = persister;
        this.next = next;
    }

    @Override
    public void onResult(Group group, ModelException ex) {
        if(ex == null && group != null) {
            persister.addGroup(group, true);
        }

        if(next != null) {
            next.onResult(group, ex);
        }
    }
}
