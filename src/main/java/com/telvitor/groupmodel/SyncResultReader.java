/*
 * Read callback that copies a sync snapshot out of the store: the data refs wrapped by the owner's
 * group go into dataHolder, the last successful sync into stateHolder, and all ids awaiting
 * deletion into the collected set.
 */
package com.telvitor.groupmodel;

import java.util.Set;

class SyncResultReader implements ReadCallback<GroupStore.SyncMetadata> {
    final ClassSyncWork owner;
    final ValueHolder dataHolder;
    final ValueHolder stateHolder;
    final Set collected;

    SyncResultReader(ClassSyncWork owner, ValueHolder dataHolder, ValueHolder stateHolder, Set collected) {
        this.owner = owner;
        this.dataHolder = dataHolder;
        this.stateHolder = stateHolder;
        this.collected = collected;
    }

    @Override
    public void onResult(GroupStore.SyncMetadata result) {
        dataHolder.value = owner.group.wrapRecords(result.getDataRefs());
        stateHolder.value = result.getLastSuccessfulSync();
        collected.addAll(result.getParseIdsToDelete());
    }
}
