/*
 * Runnable started by Group.shutdown that blocks until every operation queue counts down the
 * latch, then deletes the group's whole directory tree.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.concurrent.CountDownLatch;

class GroupDeleteTask implements Runnable {
    final Group group;
    final CountDownLatch latch;

    GroupDeleteTask(Group group, CountDownLatch latch) {
        this.group = group;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            latch.await();
        } catch (InterruptedException ex) {
            // If interrupted, deletion still proceeds without further waiting.
            Log.e("GroupModel", "Failed to wait for shutdown", ex);
        }

        group.deleteRecursively(group.directories.rootDir);
    }
}
