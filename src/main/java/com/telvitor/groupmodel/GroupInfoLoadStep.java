/*
 * Chain step that ignores its input and fetches the group's codes from the cloud gateway by the
 * model's sync code.
 */
package com.telvitor.groupmodel;

class GroupInfoLoadStep implements Chain.Step<CloudGateway.GroupCodes, Void> {

    final Group model;

    GroupInfoLoadStep(Group model) {
        this.model = model;
    }

    @Override
    public CloudGateway.GroupCodes apply(Void input) throws ModelException {
        return CloudGateway.getInstance().fetchCodes(model.getSyncCode());
    }
}
