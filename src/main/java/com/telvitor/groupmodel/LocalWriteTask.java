/*
 * Runnable posted to the main thread that applies fetched group codes to the model's settings and
 * saves them. It then completes the blocking step's callback with null on success, or with an
 * internal error if saving throws IOException.
 */
package com.telvitor.groupmodel;

import java.io.IOException;

class LocalWriteTask implements Runnable {

    final GroupInfoWriteStage owner;
    final CloudGateway.GroupCodes groupInfo;
    final Chain.BlockingStep.Callback resultCallback;

    LocalWriteTask(GroupInfoWriteStage owner, CloudGateway.GroupCodes groupInfo, Chain.BlockingStep.Callback resultCallback) {
        this.owner = owner;
        this.groupInfo = groupInfo;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        try {
            owner.model.applyAndSaveSettings(groupInfo);
            resultCallback.onComplete(null, null);
        } catch (IOException e) {
            resultCallback.onComplete(null, ModelException.internal("Could not write local group info", e));
        }
    }
}
