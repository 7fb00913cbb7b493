/*
 * Runs a conversion stage that starts a sync of every class cache in the group at once and blocks
 * for up to 8 seconds until all of them report back. Each cache's completion is counted through a
 * shared latch, and any failure cancels a shared token. A timeout and a failed sync both end in a
 * network-failure ModelException.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ClassSyncTask extends ConversionStep {
    final Group group;

    ClassSyncTask(Group group, int stage) {
        super(group, stage);
        this.group = group;
    }

    @Override
    void performStage() throws ModelException {
        // The latch count equals the number of caches, and each SyncCompletion counts it down
        // once. With zero caches, await returns at once.
        CountDownLatch latch = new CountDownLatch(group.modelCaches.size());
        CancelToken token = new CancelToken();

        for (GroupStore cache : group.modelCaches.values()) {
            OperationQueue tQueue = group.taskQueues.get(cache.getClassName());
            tQueue.enqueueWrite(true, new NeedsSyncMarker(this));

            group.syncGroupClass(cache, new SyncCompletion(this, token, latch));
        }

        try {
            latch.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw ModelException.internal("Interrupted");
        }

        // The timeout is checked first, because await only returns with a count above zero when
        // the 8 seconds ran out. A cancelled token means at least one class sync reported an
        // error.
        if (latch.getCount() > 0) {
            Log.i("GroupModel", "Synchronization of class data timed out");
            throw ModelException.networkFailure();
        } else if (token.isCancelled()) {
            Log.i("GroupModel", "Synchronization of class data failed");
            throw ModelException.networkFailure();
        }
    }
}
