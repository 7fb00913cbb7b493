/*
 * Runnable that fetches a file's stored object through FileHub and schedules its deletion; any
 * ModelException is only logged, never rethrown.
 */
package com.telvitor.groupmodel;

import android.util.Log;

class FileDeleteTask implements Runnable {
    final FileHub fileHub;
    final String fileId;

    FileDeleteTask(FileHub fileHub, String fileId) {
        this.fileHub = fileHub;
        this.fileId = fileId;
    }

    @Override
    public void run() {
        try {
            fileHub.fetchObject(fileId).deleteEventually();
        } catch (ModelException ex) {
            Log.w("FileHub", "Could not delete FileWrapper", ex);
        }
    }
}
