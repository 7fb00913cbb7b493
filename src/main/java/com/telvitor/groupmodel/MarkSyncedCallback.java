/*
 * Store callback run after one class's objects were uploaded: it records parse IDs for new objects
 * and drops deleted IDs from the pending-delete set, then, unless sync was cancelled, clears each
 * entry's needsSync flag and dispatches a local change notification listing the uploaded global
 * IDs.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MarkSyncedCallback implements StoreCallback<GroupStore.SyncMetadata> {
   final ClassSyncWork owner;
   final List<SyncEntry> objects;
   final Set<String> removedIds;
   final CancelToken cancelToken;

   MarkSyncedCallback(ClassSyncWork owner, List<SyncEntry> objects,            Set<String> removedIds, CancelToken cancelToken)
   {
      this.owner = owner;
      this.objects = objects;
      this.removedIds = removedIds;
      this.cancelToken = cancelToken;
   }

   @Override
   public void accept(GroupStore.SyncMetadata meta) {
      for (SyncEntry entry : objects) {                         // save new ParseIDs
         // Only new entries take the server-assigned object ID; other entries are left as they
         // are.
         if (entry.state == SyncEntry.SyncState.New)
            entry.values.put("ParseID", entry.parseObject.getObjectId());
      }
      // Done before the cancel check, so ID bookkeeping is kept even when the sync was cancelled.
      meta.getParseIdsToDelete().removeAll(removedIds);         // forget any successfully deleted IDs
      // A null token means this sync cannot be cancelled.
      if (cancelToken != null && cancelToken.isCancelled()) {   // the following changes should not take
         Log.d("GroupModel", "Objects are not marked synced because sync was cancelled"); // effect when cancelled
         return;
      }
      Set<String> syncedIds = new HashSet<>();
      for (SyncEntry entry : objects) {                         // iterate over all uploaded objects
         entry.values.put("needsSync", false);                  // mark objects as not needing sync
         syncedIds.add(entry.globalId);                         // remember synced IDs
      }
      ChangeNotification.ChangeNotificationBuilder builder =
                  ChangeNotification.builder(owner.classType, ChangeNotification.NotificationSource.Local);
      builder.setUploaded(syncedIds);                           // pass synced IDs
      // Sent to the notification hub of the store's record type, marked as a local change.
      builder.dispatchTo(owner.group.getNotificationHub(owner.store.getRecordType()));
   }
}
