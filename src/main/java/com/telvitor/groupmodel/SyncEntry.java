package com.telvitor.groupmodel;

import com.parse.ParseObject;

import java.util.HashMap;

class SyncEntry {
    String className;
    String groupId;
    SyncState state;
    HashMap<String, Object> values;
    ParseObject parseObject;
    /**
     * Stays Undetermined until a sync decides what to do with the entry.
     */
    SyncAction action = SyncAction.Undetermined;

    SyncEntry(String className, String groupId, ParseObject parseObject, HashMap<String, Object> values, SyncState state) {
        this.className = className;
        this.groupId = groupId;
        this.parseObject = parseObject;
        this.values = values;
        this.state = state;
    }

    enum SyncAction {
        Undetermined,
        None,
        DeleteLocally,
        UpdateLocally,
        Upload
    }

    enum SyncState {
        Dirty,
        Clean,
        /**
         * New entries have no ParseID yet and get a fresh Parse object.
         */
        New,
    }
}
