/*
 * Runnable queued as a persistence operation that calls the queue's persistData between two
 * verbose log lines naming the queue and sequence number.
 */
package com.telvitor.groupmodel;

import android.util.Log;

class PersistenceTask implements Runnable {

    final OperationQueue queue;
    final int sequence;

    PersistenceTask(OperationQueue queue, int sequence) {
        this.queue = queue;
        this.sequence = sequence;
    }

    @Override
    public void run() {
        Log.v("GroupModel", "Operation queue (" + queue.name + ") starts persistence (" + sequence + ")");
        queue.persistData();
        Log.v("GroupModel", "Operation queue (" + queue.name + ") finishes persistence (" + sequence + ")");
    }

}
