package com.telvitor.groupmodel;

class ActionTask extends ConversionStep {
    final Group group;

    ActionTask(Group group, int stage) {
        super(group, stage);
        this.group = group;
    }

    @Override
    void performStage() throws ModelException {
        // Blocks until every local file has been processed.
        group.fileHub.syncAll();
    }
}
