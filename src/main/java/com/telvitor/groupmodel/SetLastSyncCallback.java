/*
 * Store callback that stamps the sync metadata with the date given at construction as the last
 * successful sync.
 */
package com.telvitor.groupmodel;

import java.util.Date;

class SetLastSyncCallback implements StoreCallback<GroupStore.SyncMetadata> {

   final ClassSyncWork owner;
   /**
    * Captured when the callback is built, not when accept runs.
    */
   final Date date;

   SetLastSyncCallback(ClassSyncWork owner, Date date) {
      this.owner = owner;
      this.date = date;
   }

   @Override
   public void accept(GroupStore.SyncMetadata meta) {
      meta.setLastSuccessfulSync(date);                       // remember date of successful sync
   }
}
