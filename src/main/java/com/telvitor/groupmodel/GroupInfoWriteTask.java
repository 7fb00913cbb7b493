/*
 * Conversion stage that registers the group with the cloud gateway and stores the returned codes
 * in the group's settings.
 */
package com.telvitor.groupmodel;

import java.io.IOException;

class GroupInfoWriteTask extends ConversionStep {
    final Group group;

    GroupInfoWriteTask(Group group, int stage) {
        super(group, stage);
        this.group = group;
    }

    @Override
    void performStage() throws ModelException {
        String parseObjectId = group.settings.getParseObjectId();

        // Only proceed if no parse object ID is stored yet
        if (parseObjectId == null || parseObjectId.length() == 0) {
            CloudGateway gateway = CloudGateway.getInstance();
            CloudGateway.GroupCodes codes = gateway.createGroup();

            try {
                group.applyAndSaveSettings(codes);
            } catch (IOException e) {
                throw ModelException.internal("Could not write local group info", e);
            }
        }
    }
}
