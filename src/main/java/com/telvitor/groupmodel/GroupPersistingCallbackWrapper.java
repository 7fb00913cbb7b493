package com.telvitor.groupmodel;

/**
 * Behaves like GroupPersistingCallback: the group is added only on success, and the result is then
 * forwarded to next if next is set.
 */
class GroupPersistingCallbackWrapper implements ResultCallback<Group> {
    final GroupsCenter persister;
    final ResultCallback next;

    GroupPersistingCallbackWrapper(GroupsCenter persister, ResultCallback next) {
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
