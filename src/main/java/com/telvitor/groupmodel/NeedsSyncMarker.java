/*
 * Store callback queued by ClassSyncTask that sets needsSync to true on every data map in the sync
 * metadata. ModelObject.hasChanges treats that flag as a pending change, so the affected objects
 * report pending changes.
 */
package com.telvitor.groupmodel;

import java.util.Map;

class NeedsSyncMarker implements StoreCallback<GroupStore.SyncMetadata> {
    final ClassSyncTask task;

    NeedsSyncMarker(ClassSyncTask task) {
        this.task = task;
    }

    @Override
    public void accept(GroupStore.SyncMetadata value) {
        for (Map<String,Object> ref : value.getDataRefs()) {
            ref.put("needsSync", true);
        }
    }
}
