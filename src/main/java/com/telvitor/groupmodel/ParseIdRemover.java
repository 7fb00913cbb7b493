/*
 * Removes one Parse id from the stored pending-deletion list. Because the list is the live stored
 * one, the change is kept, and only the first matching entry goes.
 */
package com.telvitor.groupmodel;

class ParseIdRemover implements StoreCallback<GroupStore.SyncMetadata> {
    final ClassSyncWork context;
    final String key;

    ParseIdRemover(ClassSyncWork context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public void accept(GroupStore.SyncMetadata syncMetadata) {
        syncMetadata.getParseIdsToDelete().remove(key);
    }
}
