package com.telvitor.groupmodel;

class GroupCodeCallback implements ResultCallback<Group> {
    final GroupsCenter center;
    final ResultCallback callback;

    GroupCodeCallback(GroupsCenter center, ResultCallback callback) {
        this.center = center;
        this.callback = callback;
    }

    @Override
    public void onResult(Group result, ModelException error) {
        // An invalid code is reported to the code validator; the error still reaches the
        // callback below.
        if (error != null && error.getKind() == ModelException.ErrorKind.InvalidCode) {
            center.codeValidator.onInvalidCode();
        }

        // Only a successful lookup with a group adds it, and makes it current.
        if (error == null && result != null) {
            // Add the newly found group to group list
            center.addGroup(result, false);
        }

        if (callback != null) {
            callback.onResult(result, error);
        }
    }
}
