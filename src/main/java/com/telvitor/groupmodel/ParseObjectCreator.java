/*
 * Builds the Parse object for each sync entry and fills it through the group's writeFields.
 * Entries in state New get a fresh object; all others get a reference to an existing cloud object
 * by their stored ParseID.
 */
package com.telvitor.groupmodel;

import com.parse.ParseObject;

import java.util.List;

class ParseObjectCreator implements ReadCallback<GroupStore.SyncMetadata> {
    final ClassSyncWork context;
    final List entries;

    ParseObjectCreator(ClassSyncWork context, List entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public void onResult(GroupStore.SyncMetadata value) {
        // entries is a raw list, so each element must be a SyncEntry.
        for (SyncEntry entry : (List<SyncEntry>)entries) {

            ParseObject o = null;

            if (entry.state == SyncEntry.SyncState.New) {
                o = ParseObject.create(context.className);
            }
            else {
                String parseId = (String)entry.values.get("ParseID");
                o = ParseObject.createWithoutData(context.className, parseId);
            }

            entry.parseObject = o;

            context.group.writeFields(o, entry.values, context.store);
        }

    }
}
