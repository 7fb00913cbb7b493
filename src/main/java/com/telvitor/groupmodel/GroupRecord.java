/*
 * Gives typed access to a persistent map, keeping each group field under a fixed string key. The
 * string getters return null when a field is unset, and the conversion stage reads as 0.
 */
package com.telvitor.groupmodel;

import java.io.File;
import java.io.IOException;

/**
 * Persistent record of a group's codes, identifiers and conversion stage.
 */
class GroupRecord extends PersistentMap {

    GroupRecord(File file, boolean createIfNotExists) throws IOException {
        super(file, createIfNotExists);
    }

    // Getters & Setters

    void setShortCode(String shortCode) {
        // Each getter must use the same key string as its setter. Renaming a key leaves values
        // already stored under the old key unreadable.
        putString("shortCode", shortCode);
    }

    String getShortCode() {
        return getString("shortCode", null);
    }

    void setLongCode(String longCode) {
        putString("longCode", longCode);
    }

    String getLongCode() {
        return getString("longCode", null);
    }

    void setGroupId(String groupId) {
        putString("groupId", groupId);
    }

    String getGroupId() {
        return getString("groupId", null);
    }

    void setParseObjectId(String objectId) {
        putString("parseObjectId", objectId);
    }

    String getParseObjectId() {
        return getString("parseObjectId", null);
    }

    void setExtendedShortCode(String code) {
        putString("extendedShortCode", code);
    }

    String getExtendedShortCode() {
        return getString("extendedShortCode", null);
    }

    void setConversionStage(int stage) {
        putInt("conversionStage", stage);
    }

    /**
     * A record that never stored a stage reads as stage 0.
     */
    int getConversionStage() {
        return getInt("conversionStage", 0);
    }
}
