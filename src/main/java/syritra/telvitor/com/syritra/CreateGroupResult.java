/*
 * Holds the outcome of one group-creation request: the requesting activity, the created group and
 * a model error, which CreateGroupTimeoutRequest treats as failure whenever it is non-null.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;

class CreateGroupResult {
    final CreateGroupActivity activity;
    final Group group;
    final ModelException error;

    CreateGroupResult(CreateGroupActivity activity, Group group, ModelException error) {
        this.activity = activity;
        this.group = group;
        this.error = error;
    }
}
