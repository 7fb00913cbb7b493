/*
 * Copies a sync entry's Parse object id into the entry's local values under ParseID. The metadata
 * argument is not read, so only the entry changes.
 */
package com.telvitor.groupmodel;

class ParseIdStamper implements StoreCallback<GroupStore.SyncMetadata> {
    final ClassSyncWork context;
    final SyncEntry entry;

    ParseIdStamper(ClassSyncWork context, SyncEntry entry) {
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void accept(GroupStore.SyncMetadata meta) {
        // Store parseID in values
        String id = entry.parseObject.getObjectId();
        entry.values.put("ParseID", id);
    }
}
