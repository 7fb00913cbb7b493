/*
 * Gives each sync entry an update id from the group and writes it to both the local values and the
 * Parse object. It also tags the Parse object with this device's Parse installation id.
 */
package com.telvitor.groupmodel;

import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.util.List;

class UpdateIdStamper implements StoreCallback<GroupStore.SyncMetadata> {
    final ClassSyncWork context;
    final List entries;

    UpdateIdStamper(ClassSyncWork context, List entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public void accept(GroupStore.SyncMetadata syncMetadata) {
        // Stamp objects with new updateId
        for (SyncEntry entry : (List<SyncEntry>)entries) {

            // A new id is requested for each entry rather than once per batch.
            String updateId = context.group.newUpdateId();
            // Save to dataRef
            entry.values.put("UpdateID", updateId);
            // Save to parseObject
            ParseObject o = entry.parseObject;
            o.put("UpdateID", updateId);
            // Save installation id
            o.put("UpdateInstallationID", ParseInstallation.getCurrentInstallation().getInstallationId());
        }
    }
}
