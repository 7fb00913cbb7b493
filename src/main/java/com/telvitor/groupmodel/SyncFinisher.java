/*
 * Applies a finished cloud sync to the local store and announces it. Updated entries take their
 * fields and UpdateID from their Parse objects and are marked as synced. Deleted entries are
 * dropped from the stored dataRefs list, and created Parse objects become new records. The
 * GlobalIds touched go into the three sets, which are then sent as one Cloud-sourced change
 * notification to the store's hub.
 */
package com.telvitor.groupmodel;

import com.parse.ParseObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class SyncFinisher implements StoreCallback<GroupStore.SyncMetadata> {
    final ClassSyncWork context;
    final CancelToken token;
    final List updatedEntries;
    final Set updatedIds;
    final List deletedEntries;
    final Set deletedIds;
    final List createdObjects;
    final Set createdIds;

    SyncFinisher(ClassSyncWork context, CancelToken token, List updatedEntries, Set updatedIds, List deletedEntries, Set deletedIds, List createdObjects, Set createdIds) {
        this.context = context;
        this.token = token;
        this.updatedEntries = updatedEntries;
        this.updatedIds = updatedIds;
        this.deletedEntries = deletedEntries;
        this.deletedIds = deletedIds;
        this.createdObjects = createdObjects;
        this.createdIds = createdIds;
    }

    @Override
    public void accept(GroupStore.SyncMetadata value) {
        // A cancelled token skips every change and the notification; a null token never cancels.
        if (token != null && token.isCancelled()) return;

        // Update updated objects in DB
        for (SyncEntry entry : (List<SyncEntry>)updatedEntries) {
            HashMap<String,Object> dataRef = entry.values;

            // Update DataRef with Parse values
            context.group.copyFields(dataRef, entry.parseObject, context.store);

            // Update metadata
            dataRef.put("needsSync", false);
            // Clears the sync flag and stamps the local update time.
            dataRef.put("updatedLocally", new Date());

            // Copy updateId from parse to dataRef
            String updateId = entry.parseObject.getString("UpdateID");
            // A Parse object without an UpdateID leaves the local value as it was.
            if (updateId != null) {
                dataRef.put("UpdateID", updateId);
            }

            String globalId = (String)dataRef.get("GlobalId");
            updatedIds.add(globalId);
        }

        // Update deleted objects in DB
        for (SyncEntry entry : (List<SyncEntry>)deletedEntries) {
            HashMap data = entry.values;
            if (data != null) {
                String globalId = (String)data.get("GlobalId");
                deletedIds.add(globalId);

                // Mark as deleted by removing
                List<HashMap<String,Object>> dataRefs = value.getDataRefs();
                // List.remove matches by equals, and HashMap equality compares contents, so the
                // first stored map with equal contents is removed.
                dataRefs.remove(entry.values);
            }
            else {
                ModelException.logError("GroupModel", "Cannot delete DataRef (is null)");
            }
        }

        // Populate created objects in DB
        for (ParseObject o : (List<ParseObject>)createdObjects) {
            context.group.buildRecord(o, context.store, new Date());

            String globalId = o.getString("GlobalId");
            createdIds.add(globalId);
        }

        // Notify
        ChangeNotification.ChangeNotificationBuilder builder = ChangeNotification.builder(context.classType, ChangeNotification.NotificationSource.Cloud);
        // The id sets come from the caller and may already hold ids.
        builder.setCreated(createdIds);
        builder.setUpdated(updatedIds);
        builder.setDeleted(deletedIds);
        builder.dispatchTo(context.store.getNotificationHub());
    }
}
