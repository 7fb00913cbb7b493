/*
 * Completion callback for a blocking step: it fills the shared Outcome and only then counts down
 * the latch, so a thread released by the latch sees both value and error.
 */
package com.telvitor.groupmodel;

import java.util.concurrent.CountDownLatch;

class TaskResultCallback implements Chain.BlockingStep.Callback {

    final Chain.BlockingStep task;
    final Chain.BlockingStep.Outcome result;
    final CountDownLatch doneLatch;

    TaskResultCallback(Chain.BlockingStep task, Chain.BlockingStep.Outcome result, CountDownLatch doneLatch) {
        this.task = task;
        this.result = result;
        this.doneLatch = doneLatch;
    }

    @Override
    public void onComplete(Object value, ModelException error) {
        result.value = value;
        result.error = error;

        doneLatch.countDown();
    }
}
