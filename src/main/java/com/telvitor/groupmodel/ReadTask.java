/*
 * Runnable queued as a read that passes the queue's readData result to the callback, logging start
 * and end with the queue name and sequence number.
 */
package com.telvitor.groupmodel;

import android.util.Log;

class ReadTask implements Runnable {

    final OperationQueue queue;
    final long sequence;
    final ReadCallback readCallback;

    ReadTask(OperationQueue queue, long sequence, ReadCallback readCallback) {
        this.queue = queue;
        this.sequence = sequence;
        this.readCallback = readCallback;
    }

    @Override
    public void run() {
        Log.v("GroupModel", "Operation queue (" + queue.name + ") starts read (" + sequence + ")");
        // Later writes wait until this callback returns.
        readCallback.onResult(queue.readData());
        Log.v("GroupModel", "Operation queue (" + queue.name + ") finishes read (" + sequence + ")");
    }

}
