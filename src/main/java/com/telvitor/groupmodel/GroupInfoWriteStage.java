/*
 * Blocking chain step that writes fetched group codes to local settings by posting a
 * LocalWriteTask to the main thread, which then completes the given callback.
 */
package com.telvitor.groupmodel;

import android.os.Handler;
import android.os.Looper;

class GroupInfoWriteStage extends Chain.BlockingStep<Void, CloudGateway.GroupCodes> {

    final Group model;

    GroupInfoWriteStage(Group model) {
        this.model = model;
    }

    @Override
    public void applyAsync(CloudGateway.GroupCodes groupInfo, Callback<Void> resultCallback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new LocalWriteTask(this, groupInfo, resultCallback));
    }
}
