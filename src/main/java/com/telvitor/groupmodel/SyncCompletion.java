/*
 * Completion callback for one class sync in ClassSyncTask. Any error cancels the shared token, and
 * each call counts the latch down exactly once, success or failure, so the waiting task is
 * released as soon as all classes report.
 */
package com.telvitor.groupmodel;

import java.util.concurrent.CountDownLatch;

class SyncCompletion implements ErrorCallback {
    final ClassSyncTask task;
    final CancelToken cancelToken;
    final CountDownLatch latch;

    SyncCompletion(ClassSyncTask task, CancelToken cancelToken, CountDownLatch latch) {
        this.task = task;
        this.cancelToken = cancelToken;
        this.latch = latch;
    }

    @Override
    public void onError(ModelException error) {
        if (error != null) {
            cancelToken.cancel();
        }
        latch.countDown();
    }
}
