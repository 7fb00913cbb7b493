package com.telvitor.groupmodel;

import java.util.concurrent.CountDownLatch;

/**
 * Counts down a shared latch for each finished operation. A failure also cancels the token shared
 * with the other operations.
 */
class CountDownCallback implements ResultCallback<Void> {
    final FileHub fileHub;
    final CancelToken cancellation;
    final CountDownLatch latch;

    CountDownCallback(FileHub fileHub, CancelToken cancellation, CountDownLatch latch) {
        this.fileHub = fileHub;
        this.cancellation = cancellation;
        this.latch = latch;
    }

    /**
     * Called when an operation completes. Cancels the remaining operations if this one
     * failed, and counts down the latch.
     * @param result Unused; always null.
     * @param ex The error if the operation failed, otherwise null.
     */
    @Override
    public void onResult(Void result, ModelException ex) {
        if (ex != null) {
            cancellation.cancel();
        }

        // Counts down on success and failure alike, so the latch still reaches zero when an
        // operation fails.
        latch.countDown();
    }
}
