/*
 * Wrapper the queue hands to an executor: it waits for every prerequisite latch, runs the task,
 * and always counts down its own latch so later operations and a synchronous caller can go on.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class QueuedOperation implements Runnable {

    final OperationQueue queue;
    final List prerequisites;
    final Runnable task;
    final OperationQueue.OperationType type;
    final CountDownLatch doneLatch;

    QueuedOperation(OperationQueue queue, List prerequisites, Runnable task, OperationQueue.OperationType type, CountDownLatch doneLatch) {
        this.queue = queue;
        this.prerequisites = prerequisites;
        this.task = task;
        this.type = type;
        this.doneLatch = doneLatch;
    }

    @Override
    public void run() {
        try {
            for (Object dependency : prerequisites) {
                ((CountDownLatch)dependency).await();
            }

            task.run();
        } catch(InterruptedException e) {
            if(queue.shutdownFlag.get()) {
                Log.w("GroupModel", "Thread has been interrupted (operation type:" + type + ").");
            } else {
                throw new RuntimeException("Thread has been interrupted (operation type:" + type + ").", e);
            }
        } finally {
            // Also reached after a skipped or failed task, so dependents are not left waiting.
            doneLatch.countDown();
        }
    }
}
