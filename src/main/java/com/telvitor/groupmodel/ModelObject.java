package com.telvitor.groupmodel;

import android.os.Looper;

import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pre-defined schematic for a model object.
 * <p>
 * Extensions of this class are not threadsafe; properties of existing
 *   objects must be accessed using the main thread.
 */
public abstract class ModelObject {
    /**
     * Marks a key set to null, since a HashMap get returns null both for that and for an absent
     * key.
     */
    private static final Object NULL_VALUE = new Object();

    private Group group = null;
    private Map<String, Object> baseData;
    private Map<String, Object> pendingChanges = new HashMap<>();
    private Map<String, Object> workingCopy = null;
    private boolean locked = false;
    private boolean deleted = false;

    /*
     * Properties
     */

    /**
     * @return a list of all keys declared in extension class
     */
    public abstract List<String> getDeclaredKeys();

    /**
     * @return the type name of the implementation class
     */
    public abstract String getTypeName();

    protected <O> O get(String key) {
        if (baseData != null) {
            // Only logs and does not throw; objects without base data may be used from any thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ModelException.logError("ModelObject",
                        "Property of existing object must be" +
                                " accessed from main thread");
            }
        }

        // Lookup order: pending changes, then working copy, then base data.
        Object value = pendingChanges.get(key);
        if (value != null) {
            if (value == NULL_VALUE) {
                value = null;
            }
            return (O) value;
        } else if (workingCopy != null) {
            return (O) workingCopy.get(key);
        } else if (baseData != null) {
            return (O) baseData.get(key);
        } else {
            return null;
        }
    }

    protected void set(String key, HashMap value) {
        put(key, value);
    }

    protected void set(String key, String value) {
        put(key, value);
    }

    protected void set(String key, boolean value) {
        put(key, value);
    }

    protected void set(String key, ArrayList value) {
        put(key, value);
    }

    protected void set(String key, Date value) {
        put(key, value);
    }

    /*
     * Global Identifiers
     */

    public String getGlobalId() {
        return (String) get("GlobalId");
    }

    public Date getCreatedGlobally() {
        return (Date) get("createdGlobally");
    }

    /*
     * Object state
     */

    public Group getGroup() {
        return group;
    }

    /**
     * needsSync counts only when present and true.
     */
    public boolean hasChanges() {
        return !pendingChanges.isEmpty() || isNew() ||
                (workingCopy != null && !workingCopy.isEmpty()) ||
                (get("needsSync") != null && (boolean) get("needsSync"));
    }

    boolean isDeleted() {
        return deleted;
    }

    public boolean isNew() {
        // A missing or empty global ID marks the object as new.
        return getGlobalId() == null || getGlobalId().length() == 0;
    }

    /*
     * Loading and saving customization
     */

    // Cache group association
    void setGroup(Group group) {
        this.group = group;
    }

    // Lock object
    public void setLocked(boolean value) {
        this.locked = value;
    }

    // Set base data map
    void setBaseData(Map<String, Object> value) {
        baseData = value;
    }

    // Get properties which may be cloned during save
    HashMap<String, Object> copyForSave() {
        // Taken from the working copy, else the base data, else empty.
        HashMap<String, Object> source;
        if (workingCopy != null) {
            source = new HashMap<>(workingCopy);
        } else if (baseData != null) {
            source = new HashMap<>(baseData);
        } else {
            source = new HashMap<>();
        }
        Cloner cloner = new Cloner();
        cloner.dontClone(new Class[]{ Date.class });
        HashMap<String, Object> newData = cloner.deepClone(source);

        // Pending changes go on top of the copy; a key set to null is removed.
        for (Map.Entry<String, Object> entry : pendingChanges.entrySet()) {
            Object val = entry.getValue();
            if (val == NULL_VALUE) {
                newData.remove(entry.getKey());
            } else {
                newData.put(entry.getKey(), val);
            }
        }

        return newData;
    }

    // Get active properties information
    Map<String, Object> getBaseData() {
        return baseData;
    }

    /*
     * Working copy customization
     */

    /**
     * Rebuilds an existing working copy from the base data.
     */
    void resetWorkingCopy() {
        // Rebuilds only an existing copy; pending changes are kept.
        if (workingCopy != null) {
            workingCopy = null;
            copyOnWrite();
        }
    }

    // Copy-on-write of the base data
    private void copyOnWrite() {
        if (workingCopy == null) {
            if (baseData != null) {
                workingCopy = new HashMap<>(baseData);
            } else {
                workingCopy = new HashMap<>();
            }
        }
    }

    // Put declared key-value pair in local map
    private void put(String key, Object value) {
        checkKey(key);
        // Checked after key validation, so an undeclared key throws IllegalArgumentException even
        // on a locked object.
        if (locked) {
            throw new IllegalStateException("Model object is locked");
        }
        // The working copy is made once, at the first write, from the base data at that moment.
        copyOnWrite();
        pendingChanges.put(key, value == null ? NULL_VALUE : value);
    }

    // Declared key validation
    private void checkKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("key may not be null.");
        }
        // getDeclaredKeys is called on every write.
        if (!getDeclaredKeys().contains(key)) {
            throw new IllegalArgumentException("undeclared key (" +
                    key + ") detected.");
        }
    }

    void markDeleted() {
        this.deleted = true;
    }
}
