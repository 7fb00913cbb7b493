/*
 * Adapts a group-creation result to a generic Callback by wrapping the activity, the group and the
 * exception together in a CreateGroupResult.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

import lib.shared.common.util.Callback;

class CreateGroupCallback implements ResultCallback<Group> {
    final CreateGroupActivity activity;
    final Callback callback;

    CreateGroupCallback(CreateGroupActivity createGroupActivity, Callback callback) {
        this.activity = createGroupActivity;
        this.callback = callback;
    }

    @Override
    public void onResult(Group group, ModelException e) {
        // Runs for success and failure alike, so the receiver must check which of group and
        // exception is set.
        this.callback.call(new CreateGroupResult(this.activity, group, e));
    }
}
