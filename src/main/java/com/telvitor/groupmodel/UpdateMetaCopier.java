/*
 * Reads an entry's UpdateID and updatedLocally values into two ValueHolder objects, so the caller
 * can use them after this read callback runs. The metadata argument is ignored.
 */
package com.telvitor.groupmodel;

import java.util.Date;

class UpdateMetaCopier implements ReadCallback<GroupStore.SyncMetadata> {
    final ClassSyncWork context;
    final ValueHolder updateId;
    final SyncEntry entry;
    final ValueHolder updatedLocally;

    UpdateMetaCopier(ClassSyncWork context, ValueHolder updateId, SyncEntry entry, ValueHolder updatedLocally) {
        this.context = context;
        this.updateId = updateId;
        this.entry = entry;
        this.updatedLocally = updatedLocally;
    }

    @Override
    public void onResult(GroupStore.SyncMetadata value) {
        // A missing key yields null in the holder.
        updateId.value = (String)entry.values.get("UpdateID");
        updatedLocally.value = (Date)entry.values.get("updatedLocally");
    }
}
