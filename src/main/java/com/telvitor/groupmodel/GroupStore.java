/*
 * Persistent store for one record type. open() builds a throwaway instance through the type's
 * no-argument constructor to learn its type name and field keys. The data is kept in "<type
 * name>.mtcd" inside the given directory. SyncMetadata reads and writes sync bookkeeping in that
 * same map, and a NotificationHub is held for change listeners.
 */
package com.telvitor.groupmodel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class GroupStore extends PersistentMap {
    private final SyncMetadata sync = new SyncMetadata();
    private final NotificationHub notificationHub = new NotificationHub();
    private String className = null;
    private Class<? extends ModelObject> recordType = null;
    private List<String> fieldNames = null;
    private Constructor<? extends ModelObject> constructor = null;

    List<String> getFieldNames() {
        return fieldNames;
    }

    SyncMetadata getSync() { return sync; }

    Class<? extends ModelObject> getRecordType() {
        return recordType;
    }

    NotificationHub getNotificationHub() {
        return notificationHub;
    }

    String getClassName() { return className; }

    Constructor<? extends ModelObject> getConstructor() { return constructor; }

    // Private so it can only be constructed from the open method
    private GroupStore(File file, boolean load) throws IOException {
        super(file, load);
    }

    /**
     * Any reflection failure is rethrown unchecked. mkdir creates only the last directory level,
     * so a missing parent makes open fail. With load true, a missing or unreadable store file
     * throws IOException.
     */
    static GroupStore open(File file, Class<? extends ModelObject> recordType, boolean load) throws IOException {
        // Get a dummy instance to call some methods
        ModelObject dummy = null;
        Constructor<? extends ModelObject> constructor = null;
        String className = null;
        try {
            constructor = recordType.getDeclaredConstructor();
            dummy = constructor.newInstance();
        }
        catch (Exception e) {
            throw new RuntimeException("Could not get constructor.", e);
        }

        className = dummy.getTypeName();

        if (!file.exists()) {
            if (!file.mkdir()) throw new RuntimeException("Could not create directory at: " + file.getAbsolutePath());
        }

        file = new File(file, className + ".mtcd");
        GroupStore gs = new GroupStore(file, load);
        gs.recordType = recordType;
        gs.fieldNames = dummy.getDeclaredKeys();
        gs.className = dummy.getTypeName();
        gs.constructor = constructor;
        return gs;
    }


    class SyncMetadata {
        void setLastSuccessfulSync(Date val) { putDate("lastSuccessfulSync", val); }
        /**
         * Returns the epoch, new Date(0), when no sync has been recorded. These getters store
         * their defaults, so the lists returned are the live ones in the map, and changes to them
         * persist on the next save.
         */
        Date getLastSuccessfulSync() { return getDate("lastSuccessfulSync", new Date(0)); }

        ArrayList<String> getParseIdsToDelete() { return getList("parseIdsToDelete", new ArrayList<String>()); }

        List<HashMap<String,Object>> getDataRefs() { return getList("dataRefs", new ArrayList<HashMap<String,Object>>()); }
    }
}
