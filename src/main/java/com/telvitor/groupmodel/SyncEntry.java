/*
 * Working record for syncing one object: its ids, its local values, the matching Parse object, its
 * local state and the action chosen for it.
 */
package com.telvitor.groupmodel;

import com.parse.ParseObject;

import java.util.HashMap;

class SyncEntry {
    String globalId;
    String parseId;
    SyncState state;
    HashMap<String, Object> values;
    ParseObject parseObject;
    /**
     * Stays Undetermined until sync logic picks an action.
     */
    SyncAction action = SyncAction.Undetermined;

    SyncEntry(String globalId, String parseId, ParseObject parseObject, HashMap<String, Object> values, SyncState state) {
        this.globalId = globalId;
        this.parseId = parseId;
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
         * ParseObjectCreator makes a fresh Parse object only for New entries and references an
         * existing one otherwise.
         */
        New,
    }
}
