/*
 * Keeps records and metadata in an in-memory HashMap that subclasses reach through typed get and
 * put helpers. The whole map is written to or read from one file with Kryo through AtomicFile.
 * Getters that take a default store it on first read, so it becomes part of what save() writes.
 * Nothing reaches the file until save(), and load() replaces the map's contents with the file's.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Implements internal storage of records and metadata
public abstract class PersistentMap {
    /**
     * Holds every key and value; it is saved and loaded as a whole.
     */
    private final HashMap<Object,Object> map;
    private final MapFileStore store;
    private final File file;

    public File getFile() { return file; }

    public PersistentMap(File file) {
        this.file = file;
        this.store = new MapFileStore(file);
        map = new HashMap<>();
    }

    /**
     * With load true the file must already exist, or the constructor throws IOException.
     */
    public PersistentMap(File file, boolean load) throws IOException {
        this(file);
        if (load) {
            load();
        }
    }


    // Field putters
    protected void putString(String key, String val) { put(key, val); }
    protected void putInt(String key, int val) { put(key, val); }
    protected void putDate(String key, Date date) { put(key, date); }
    protected void putMap(String key, HashMap val) { put(key, val); }
    protected void putBytes(String key, byte[] val) { put(key, val); }

    // Field getters with default values
    protected String getString(String key, String defaultVal) { return get(key, defaultVal); }
    /**
     * getInt's default is boxed and never null, so a missing key always gets stored.
     */
    protected int getInt(String key, int defaultVal) { return get(key, defaultVal); }
    protected Date getDate(String key, Date defaultVal) { return get(key, defaultVal); }
    protected <V> HashMap<String,V> getMap(String key, HashMap<String,V> defaultVal) { return (HashMap<String,V>)get(key, defaultVal); }
    protected byte[] getBytes(String key, byte[] defaultVal) { return get(key, defaultVal); }
    protected <V> ArrayList<V> getList(String key, ArrayList<V> defaultVal) { return (ArrayList<V>)get(key, defaultVal); }

    private void put(String key, Object val) {
        try {
            map.put(key, val);
        }
        catch (Exception e) {
            throw new RuntimeException("could not put value: " + val.toString(), e);
        }
    }

    /**
     * A missing key and a key stored with null are treated alike: both return the default, which
     * is written into the map unless it is null. For example, getInt("count", 5) on an empty map
     * returns 5 and leaves count=5 behind.
     */
    private <V> V get(String key, V defaultVal) {
        V val = (V)map.get(key);
        if (val == null) {
            if (defaultVal != null) {
                map.put(key, defaultVal);
            }
            val = defaultVal;
        }
        return val;
    }

    // Allows a map to work both in memory and as a persistent store
    public void load() throws IOException {
        // The map is cleared before reading, so if read() throws, the map is left empty.
        map.clear();
        map.putAll(store.read());
    }
    // Save the contents of this map
    public void save() throws IOException {
        store.write(map);
    }

    public void validate(Object val) throws ModelException {
        store.validate(val);
    }

    // Class to write/read PersistentMap to a File
    private static class MapFileStore {

        private final File file;

        public MapFileStore(File file) {
            this.file = file;
        }

        public HashMap read() throws IOException {
            Log.v("AtomicMapWriting", "Loading file " + file.getName());

            // Checked before AtomicFile is used, so a missing store gives an IOException naming
            // the path.
            if (!file.exists()) {
                throw new IOException("File not found at " + file.getAbsolutePath());
            }

            androidx.core.util.AtomicFile atomicReader = new androidx.core.util.AtomicFile(file);
            HashMap obj = null;

            com.esotericsoftware.kryo.io.Input kryoInput = null;
            try {
                FileInputStream in = atomicReader.openRead();
                kryoInput = new com.esotericsoftware.kryo.io.Input(in);

                com.esotericsoftware.kryo.Kryo kryo = new com.esotericsoftware.kryo.Kryo();
                try {
                    // Must mirror write(), which records the class along with the object. Any Kryo
                    // failure, runtime ones included, becomes an IOException.
                    obj = (HashMap) kryo.readClassAndObject(kryoInput);
                }
                catch (java.lang.Exception e) {
                    throw new IOException("Kryo failed to read object", e);
                }

                // A stored null is rejected rather than returned as an empty map.
                if (obj == null) throw new IOException("Found null object");

                return obj;
            }
            catch (IOException e) {
                // Every IOException from opening or decoding is logged here and rethrown
                // unchanged.
                Log.e("AtomicMapWriting", "Could not read map", e);
                throw e;
            }
            finally {
                if (kryoInput != null) {
                    // Closing the Kryo input also closes the stream returned by openRead.
                    kryoInput.close();
                }
            }
        }

        public void write(HashMap val) throws IOException {
            androidx.core.util.AtomicFile atomicWriter = new androidx.core.util.AtomicFile(file);
            FileOutputStream out = null;
            try {
                // AtomicFile writes to a separate file: finishWrite commits it and failWrite
                // discards it, so a failed save leaves the previous contents in place.
                out = atomicWriter.startWrite();
            }
            catch (IOException e) {
                Log.e("AtomicMapWriting", "Could not start atomic write", e);
                throw e;
            }

            com.esotericsoftware.kryo.io.Output output = new com.esotericsoftware.kryo.io.Output(out);

            try {
                com.esotericsoftware.kryo.Kryo kryo = new com.esotericsoftware.kryo.Kryo();
                kryo.writeClassAndObject(output, val);
                // Flush before finishWrite(out) so no buffered bytes are left behind.
                output.flush();
                atomicWriter.finishWrite(out);
            }
            catch (Exception e) {
                // Any exception, including runtime ones, is rethrown as IOException after failWrite(out).
                atomicWriter.failWrite(out);
                throw new IOException("Failed to write object", e);
            }
        }

        /**
         * Accepts Boolean, Short, Integer, Long, String and Date as they are. Float, Byte, byte[]
         * and any Map or List not extending HashMap or ArrayList are rejected.
         */
        public void validate(Object val) throws ModelException {
            if ((val instanceof Boolean)
                    || (val instanceof Short)
                    || (val instanceof Long)
                    || (val instanceof Integer)
                    || (val instanceof String)
                    || (val instanceof Date)) {
                return;
            }

            if (val instanceof Double) {
                Double d = (Double)val;
                // Only finite, non-NaN Doubles pass; for example, 1.0/0 fails as infinite.
                if (d.isInfinite()) throw newError("Number cannot be infinite");
                if (d.isNaN()) throw newError("Number cannot be NaN");
                return;
            }

            if (val instanceof HashMap) {
                HashMap m = (HashMap)val;

                Set<Map.Entry> entries = m.entrySet();
                for (Map.Entry e : entries) {
                    Object key = e.getKey();
                    // A bad value is reported with its key. For example, {"a": NaN} fails with the
                    // key's message and the NaN error as its cause.
                    if (!(key instanceof String)) {
                        throw newError("Key must be a string");
                    }

                    try {
                        validate(e.getValue());
                    }
                    catch (ModelException err) {
                        throw newError("Value not serializable for key " + e.getKey(), err);
                    }
                }

                return;
            }

            if (val instanceof ArrayList) {
                ArrayList list = (ArrayList)val;

                for (Object v : list) {
                    // Elements are checked recursively, and their errors pass through without
                    // naming the position.
                    validate(v);
                }

                return;
            }

            throw newError("Value is of unknown type(" + val.getClass().getName() + ")");
        }

        private ModelException newError(String message) {
            return newError(message, null);
        }

        private ModelException newError(String message, Throwable cause) {
            return ModelException.internal(message, cause);
        }
    }
}
