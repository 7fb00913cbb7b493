/*
 * Runnable queued as a write that passes the queue's readData result to the store callback, such
 * as LocalSaveOperation or LocalDeleteOperation, logging start and end with the queue name and
 * sequence.
 */
package com.telvitor.groupmodel;

import android.util.Log;

class WriteTask implements Runnable {

    final OperationQueue queue;
    final long sequence;
    final StoreCallback writeCallback;

    WriteTask(OperationQueue queue, long sequence, StoreCallback writeCallback) {
        this.queue = queue;
        this.sequence = sequence;
        this.writeCallback = writeCallback;
    }

    @Override
    public void run() {
        Log.v("GroupModel", "Operation queue (" + queue.name + ") starts write (" + sequence + ")");
        writeCallback.accept(queue.readData());
        Log.v("GroupModel", "Operation queue (" + queue.name + ") finishes write (" + sequence + ")");
    }

}
