/*
 * Syncs one group when run: it logs the id and calls the group's convertAll with a
 * SyncDateSaveCallback holding this runnable, which gives the callback the tracker, id, group and
 * date.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.telvitor.groupmodel.Group;

import java.util.Date;

class SyncGroupRunnable implements Runnable {
    final App.ActivityTracker app;
    final String groupId;
    final Group group;
    final Date date;

    SyncGroupRunnable(App.ActivityTracker app, String groupId, Group group, Date date) {
        this.app = app;
        this.groupId = groupId;
        this.group = group;
        this.date = date;
    }

    @Override
    public void run() {
        Log.d("App", "Syncing group with ID " + this.groupId);
        // The completion is handled by SyncDateSaveCallback, which receives this runnable.
        this.group.convertAll(new SyncDateSaveCallback(this));
    }
}
