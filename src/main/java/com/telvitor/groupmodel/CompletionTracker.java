/*
 * Joins several operations into one report: each onError counts the shared counter down, a
 * non-null error sets the shared failure flag, and only the call that reaches zero reports.
 */
package com.telvitor.groupmodel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class CompletionTracker implements ErrorCallback {

    final Group model;
    final AtomicBoolean mainFailed;
    final AtomicInteger pendingOperationCount;
    final ErrorCallback callback;

    CompletionTracker(Group model, AtomicBoolean mainFailed, AtomicInteger pendingOperationCount, ErrorCallback callback) {
        this.model = model;
        this.mainFailed = mainFailed;
        this.pendingOperationCount = pendingOperationCount;
        this.callback = callback;
    }

    @Override
    public void onError(ModelException error) {
        if(error != null) {
            mainFailed.set(true);
        }
        // With a count of 3 and one failure, only the third call reports, and it passes a network
        // failure instead of the original error.
        if(pendingOperationCount.decrementAndGet() == 0) {
            if(callback != null) {
                if(mainFailed.get()) {
                    callback.onError(ModelException.networkFailure());
                } else {
                    callback.onError(null);
                }
            }
        }
    }

}
