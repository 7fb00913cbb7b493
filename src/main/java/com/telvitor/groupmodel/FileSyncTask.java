/*
 * A conversion stage that syncs the group's files; the stage number goes unchanged to
 * ConversionStep.
 */
package com.telvitor.groupmodel;

class FileSyncTask extends ConversionStep {
    final Group group;

    FileSyncTask(Group group, int stage) {
        super(group, stage);
        this.group = group;
    }

    @Override
    void performStage() throws ModelException {
        // Blocks until every local file has been processed.
        group.fileHub.syncAll();
    }
}
