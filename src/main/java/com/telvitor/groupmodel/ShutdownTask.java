/*
 * Runnable the queue places on its persistence executor during shutdown, so the shutdown callback
 * runs after the persistence runs already queued there.
 */
package com.telvitor.groupmodel;

class ShutdownTask implements Runnable {

    final OperationQueue queue;
    final OperationQueue.ShutdownCallback shutdownCallback;

    ShutdownTask(OperationQueue queue, OperationQueue.ShutdownCallback shutdownCallback) {
        this.queue = queue;
        this.shutdownCallback = shutdownCallback;
    }

    @Override
    public void run() {
        shutdownCallback.onShutdown();
    }
}
