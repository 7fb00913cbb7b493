package com.telvitor.groupmodel;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Caching interface for operations with {@link ParseFile} instances.
 */
public class FileHub {

    /**
     * One lock serializes every local read, write, delete and existence check made through this
     * hub.
     */
    private final Object lock = new Object();
    /**
     * Maps a data ID to its lock object; entries are never removed.
     */
    private final Map<String, Object> cache = new HashMap<>();
    private File directory;
    /**
     * Turns true only after syncAll succeeds; save uses it to decide whether to upload first.
     */
    boolean synced;

    /**
     * Interface for retrieving an object associated with the
     *   result of a load that may still be running.
     *
     * @param <O> the type of the loaded object
     */
    public interface PendingLoad<O> {
        /**
         * Waits at most {@code timeoutMs} milliseconds for the loaded
         *   object of type {@link O}.
         *
         * @param timeoutMs the longest wait in milliseconds
         * @return the loaded object, or null if it is not there yet
         */
        O resolve(int timeoutMs);
    }

    /**
     * Interface for converting an array of bytes into an object.
     *
     * @param <O> the object type
     */
    public interface DataDecoder<O> {
        /**
         * Converts the array of bytes {@code data} into an object
         *   of type {@link O}.
         *
         * @param data the array of bytes
         * @return an object decoded from array of bytes
         */
        O decode(byte[] data) throws IOException;
    }

    enum FileOperation { READ, WRITE, DELETE }

    /**
     * Stores the data under "data" and its ID under "dataID"; getData is null when nothing was
     * stored.
     */
    static class FileEntry extends PersistentMap {
        FileEntry(File file) {
            super(file);
        }

        FileEntry(File file, byte[] data, String dataId) {
            super(file);
            putString("dataID", dataId);
            putBytes("data", data);
        }

        final byte[] getData() {
            return getBytes("data", null);
        }

        final String getDataId() {
            return getString("dataID", null);
        }
    }

    FileHub(File directory, boolean synced) {
        this.directory = directory;
        this.synced = synced;
        // mkdir makes only the last path level, so the parent must already exist; failure throws.
        if (!directory.exists() && !directory.mkdir()) {
            throw new RuntimeException("Could not make directory: "
                    + directory.getAbsolutePath());
        }
    }

    /**
     * Load {@link ParseFile} instance associated with some model object.
     *
     * @param dataId resource data identifier
     * @return the associated {@link ParseFile}
     * @throws ModelException if no associated file exists
     */
    final com.parse.ParseFile fetchFile(String dataId) throws ModelException {
        ParseObject remote = fetchObject(dataId);
        com.parse.ParseFile file = remote.getParseFile("file");
        // A remote object without a "file" field counts as a missing file.
        if (file == null) {
            throw ModelException.fileNotFound();
        }
        return file;
    }

    /**
     * Load {@link ParseObject} associated with some model object.
     *
     * @param dataId resource local identifier
     * @return the associated {@link ParseObject}
     * @throws ModelException if none is found or the query fails
     */
    final ParseObject fetchObject(String dataId) throws ModelException {
        try {
            ParseQuery<ParseObject> query = buildQuery(dataId);
            // A blocking network call.
            List<ParseObject> found = query.find();
            if (found == null || found.size() == 0) {
                // setLimit(1) allows at most one match; none becomes fileNotFound.
                throw ModelException.fileNotFound();
            }
            return found.get(0);
        } catch (ParseException e) {
            // Only Parse errors become network failures; the fileNotFound above passes through
            // unchanged.
            throw ModelException.networkFailure(e);
        }
    }

    /**
     * Locate file matching the given local identifier.
     *
     * @param localId the local identifier
     * @return the local file for the identifier
     */
    final File localFile(String localId) {
        // localId "abc" maps to "abc.mtf" inside the hub directory.
        String path = localId + ".mtf";
        return new File(directory, path);
    }

    /**
     * @return a lock object for the given {@code dataId}
     */
    final Object lockFor(String dataId) {
        // Returns the same object for the same ID for the life of the hub.
        Object result = cache.get(dataId);
        if (result == null) {
            result = new Object();
            cache.put(dataId, result);
        }
        return result;
    }

    /**
     * Build an ordinary query.
     *
     * @param dataId the ID of the resource
     */
    final ParseQuery<ParseObject> buildQuery(String dataId) {
        ParseQuery<ParseObject> query = new ParseQuery<>("FileWrapper");
        query.setLimit(1);
        // NETWORK_ONLY skips the query cache, so every fetch asks the server.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.whereEqualTo("dataID", dataId);
        return query;
    }

    private String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Synchronize unsynced files.
     */
    void syncAll() throws ModelException {
        // Get .mtf files
        MtfFileFilter filter = new MtfFileFilter(this);
        File[] files = directory.listFiles(filter);

        // Initialize the cancel token and the sync latch
        CancelToken token = new CancelToken();

        // One count per file; with no files the await below returns at once.
        final CountDownLatch latch = new CountDownLatch(files.length);

        // Initialize all chains that for reading and syncing files
        for (File file : files) {
            // The latch reaches zero only after every chain's final step has counted it down.
            Chain chain = Chain.of(file);
            chain.then(new LocalFileReader(this));
            chain.then(new FileExistenceCheck(this));
            chain.then(new FileUploadTransform(this));
            chain.execute(new CountDownCallback(this, token, latch));
        }

        // Wait for all files
        try { latch.await(); }
        catch (InterruptedException e) {
            throw ModelException.internal("Execution interrupted", e);
        }

        // Check for cancellation
        if (token.isCancelled()) {
            throw ModelException.networkFailure();
        }

        synced = true;
    }

    /**
     * Load a file with the given ID and return on result in the callback.
     *
     * @param fileId the local ID of the file to load
     * @param dataId the data ID that the file must hold
     * @param decoder the decoder to use to parse the local file
     * @param callback the callback to receive the result
     * @param <O> the data type of the file contents
     */
    public <O> PendingLoad<O> load(String fileId, String dataId,
                                     DataDecoder<O> decoder, ResultCallback<O> callback) {
        AsyncResult result = new AsyncResult(this);

        // Runs lookup, fetch, extraction, decoding and forwarding in this order.
        final Chain chain = Chain.empty();

        chain.then(new LoadLocalFileTask(this, fileId, dataId));
        chain.then(new FetchFileTask(this, result, dataId, fileId));
        chain.then(new FileDataExtractor(this));
        chain.then(new FileParseStep(this, decoder, result));
        chain.execute(new ForwardingCallback(this, callback));

        // Returns before the chain finishes; FileParseStep fills the result and releases its latch
        // on a successful decode.
        return new AwaitResultTask(this, result);
    }

    /**
     * Save a file asynchronously, reporting status to {@code callback}.
     *
     * @param localId the local ID for the file
     * @param data the data to be saved
     * @param callback the callback to receive result
     */
    public void save(String localId, byte[] data,
                     final ProgressResultCallback<String> callback) {
        // When synced, the data is uploaded and wrapped remotely before the local write; otherwise
        // it is only written locally.
        boolean uploadFirst = synced;

        // A fresh ID on every save, so saving the same local ID twice yields two different IDs.
        String newId = newId();

        // Network-related tasks
        Chain chain = uploadFirst ? Chain.of(data) : Chain.empty();
        if (uploadFirst) {
            chain.then(new FileUploadTask(this, callback));
            chain.then(new SaveParseFileTask(this, newId));
        }

        // Local tasks
        chain.then(new WriteFileTask(this, localId, data, newId));
        chain.execute(new FileSaveCallback(this, callback, newId));
    }

    /**
     * Delete a file from the hub and from the network.
     *
     * @param localId the local ID of the file to delete
     * @param callback the callback to receive the result
     */
    public void delete(String localId, final ErrorCallback callback) {
        // Locates the file, reads and deletes it, then forwards any error to the callback.
        final Chain chain = Chain.empty();
        chain.then(new LocateFileTask(this, localId));
        chain.then(new ReadAndDeleteFileTask(this));
        chain.then(new DeleteFileTask(this));
        chain.execute(new ErrorForwardCallback(this, callback));
    }

    /**
     * Save {@link ParseFile} instance to remote database synchronously.
     *
     * @param data the array of bytes to write
     * @return saved {@link ParseFile}
     * @throws ModelException if a network error occurs
     */
    ParseFile uploadFile(byte[] data) throws ModelException {
        ParseFile file = new ParseFile(data);
        // Blocks until the upload finishes.
        try { file.save(); }
        catch (ParseException e) {
            throw ModelException.networkFailure(e);
        }
        return file;
    }

    /**
     * Save a new {@link ParseFile} instance to remote database asynchronously.
     *
     * @param data the array of bytes to write
     * @param callback the callback to receive the result and progress
     *   updates
     */
    void uploadInBackground(byte[] data, final ProgressResultCallback<ParseFile> callback) {
        ParseFile file = new ParseFile(data);

        // Returns at once; completion and progress arrive through the two callbacks.
        file.saveInBackground(
                new FileUploadCallback(this, callback, file),
                new UploadProgressCallback(this, callback)
        );
    }

    /**
     * Save {@link ParseObject} instance associated with a model object
     *   synchronously.
     *
     * @param dataID the local resource identifier
     */
    void saveRemote(String dataID, ParseFile file) throws ModelException {
        // Class "FileWrapper" and field "dataID" must match buildQuery, or fetchObject will not
        // find the object.
        ParseObject object = new ParseObject("FileWrapper");
        object.put("file", file);
        object.put("dataID", dataID);
        try { object.save(); }
        catch (ParseException e) {
            throw ModelException.networkFailure(e);
        }
    }

    /**
     * Run the remote cleanup for {@code dataId} in a background thread.
     *
     * @param dataId the data ID of the file's remote wrapper object
     */
    void scheduleCleanup(String dataId) {
        // Starts a new thread on every call.
        new Thread(new FileDeleteTask(this, dataId)).start();
    }

    /**
     * Perform a read, write or delete operation on a file entry.
     *
     * @param entry the entry to perform operation on
     * @param op the operation to perform
     */
    void performOperation(FileEntry entry, FileOperation op) throws ModelException {
        // Only one entry is read, written or deleted at a time per hub; OutOfMemoryError is turned
        // into a ModelException.
        synchronized (lock) {
            if (op == FileOperation.READ) {
                try { entry.load(); }
                catch (IOException e) {
                    throw ModelException.internal("Could not read local file", e);
                } catch (OutOfMemoryError e) {
                    throw ModelException.internal("Out of of memory during read", e);
                }
            } else if (op == FileOperation.WRITE) {
                try { entry.save(); }
                catch (IOException e) {
                    throw ModelException.internal("Could not write local file", e);
                } catch (OutOfMemoryError e) {
                    throw ModelException.internal("Out of of memory during write", e);
                }
            } else if (op == FileOperation.DELETE) {
                // Fails also when the file was already gone, since delete() then returns false.
                if (!entry.getFile().delete()) {
                    throw ModelException.internal("Could not perform delete operation");
                }
            }
        }
    }

    boolean fileExists(File file) {
        // Taken under the same lock so the check never overlaps a write or delete.
        synchronized (lock) {
            return file.exists();
        }
    }

}
