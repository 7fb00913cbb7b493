/*
 * A null error counts as success, and only then does the owner's date go into the app's syncDates
 * map under its group id, replacing any earlier entry; a failed save records nothing.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import java.util.Map;

class SyncDateSaveCallback implements ErrorCallback {
    final SyncGroupRunnable owner;

    SyncDateSaveCallback(SyncGroupRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onError(ModelException error) {
        if (error == null) {
            // Save the date
            Map map = owner.app.syncDates;
            map.put(owner.groupId, owner.date);
        }
    }
}
