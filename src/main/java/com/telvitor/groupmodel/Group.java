package com.telvitor.groupmodel;

import android.util.Log;

import com.parse.ParseObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * A collection of {@link ModelObject}s that is stored locally and can be synced with a
 * Parse backend.
 */
public class Group {

    /**
     * True while a convert chain is running and reset by ConversionCallback. Other convert calls
     * meanwhile only queue their callbacks.
     */
    boolean converting = false;

    /**
     * Callbacks told the outcome of the running conversion. convert adds to this list and
     * ConversionCallback walks it.
     */
    List<ErrorCallback> conversionCallbacks = new ArrayList<>();

    /*
    State
     */

    private boolean persistenceEnabled = true;


    /**
     * The directory structure of the group
     */
    final GroupDirectory directories;

    /**
     * Records in the group's settings file
     */
    final GroupRecord settings;

    /**
     * Object stores, keyed by group name, one for each registered ModelObject subclass.
     */
    final Map<String, GroupStore> modelCaches;

    /**
     * An operation queue for each class, which also persists the class's data.
     */
    final Map<String, OperationQueue<GroupStore.SyncMetadata>> taskQueues;

    /**
     * An executor for each class
     */
    private final Map<String, CancelableExecutor> persisters;

    /**
     * Utility for storing and retrieving files for use with the group
     */
    FileHub fileHub;

    /**
     * A list of ModelObject subclasses that will be used in this group
     */
    static List<Class<? extends ModelObject>> modelClasses = new ArrayList<>();


    /**
     * Indicates whether the group has a sync code.
     *
     * @return True if and only if the group has a non-empty sync code.
     */
    private boolean isSynced() {
        return settings.getExtendedShortCode() != null && settings.getExtendedShortCode().length() > 0;
    }

    final String newRandomId() {
        return UUID.randomUUID().toString();
    }

    final String newUpdateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * This checks the short code, not the sync code. applySettings can set a code without a sync
     * code, so this can be true while isSynced is false.
     */
    public boolean hasCode() {
        String code = this.getCode();
        return code != null && code.length() > 0;
    }

    /**
     * Construct a group by creating it locally, or by loading it from disk.
     * @param groupRoot The directory in which the group data resides
     * @param createNew True to create a new group, false to open an existing one.
     * @throws IOException
     */
    Group(File groupRoot, boolean createNew, CloudGateway.GroupCodes gcs) throws IOException {
        directories =new GroupDirectory(groupRoot);

        settings = new GroupRecord(directories.settingsFile, !createNew);
        // Codes may only be given when creating. An existing group keeps the codes saved in its
        // settings file.
        if(createNew == false && gcs != null) {
            throw new IllegalArgumentException("Cannot initialize an existing group with new cr.");
        }

        // The group id is set before the single save below, so it is written together with any
        // codes.
        if(createNew) {
            settings.setGroupId(UUID.randomUUID().toString());
        }

        if(createNew && gcs != null) {
            // Setup codes and adminCode if supplied
            applySettings(gcs);
        }

        if (createNew) {
            // We're done setting up. Save it.
            settings.save();
        }

        // isSynced is read after applySettings, so a group created with a sync code starts with
        // FileHub in synced mode.
        fileHub = new FileHub(directories.filesDir, isSynced());

        //Now we get to the ModelObject caches
        modelCaches = new HashMap<>();
        taskQueues = new HashMap<>();
        persisters = new HashMap<>();

        // Each registered model class gets a store, a persisting queue and an executor, all keyed
        // by the store's group name. Classes registered later are not part of this group.
        for (Class modelClass : Group.modelClasses) {
            GroupStore m = GroupStore.open(directories.classDataDir, modelClass, !createNew);
            modelCaches.put(m.getClassName(), m);

            //Build a task queue for each class
            ClassPersister classPersister = new ClassPersister(m.getClassName());
            taskQueues.put(m.getClassName(), classPersister);

            CancelableExecutor exec = new CancelableExecutor();
            persisters.put(m.getClassName(), exec);
        }
    }


    /**
     * Must run before groups are constructed or opened. A group sees only the classes registered
     * when it was built.
     */
    public static void registerModel(Class<? extends ModelObject> m) {
        modelClasses.add(m);
    }

    /**
     * Linear search by exact record type, so a subclass of a registered class does not match.
     * Throws IllegalArgumentException if the class is not registered.
     */
    private GroupStore findModelClass(Class<? extends ModelObject> modelClass) {
        for (GroupStore s : modelCaches.values()) {
            if (s.getRecordType() == modelClass) {
                return s;
            }
        }

        throw new IllegalArgumentException("Model class not found");
    }

    /**
     * Shuts down gracefully, then deletes the group's local files.
     */
    void shutdown() {
        // Turned off first, so persistData rejects writes from here on, including writes triggered
        // while the queues shut down.
        persistenceEnabled = false;
        for(GroupStore store : modelCaches.values()) {
            store.getNotificationHub().shutdown();
        }

        for(CancelableExecutor executor : persisters.values()) {
            executor.shutdown();
        }

        // One count per class queue. Each queue gets a CountDownListener on this latch, and
        // GroupDeleteTask waits for all of them.
        CountDownLatch latch = new CountDownLatch(taskQueues.size());
        for(OperationQueue queue : taskQueues.values()) {
            queue.shutdown(new CountDownListener(this, latch));
        }

        // The wait runs on its own thread, so shutdown returns without blocking the caller.
        new Thread(new GroupDeleteTask(this, latch)).start();
    }


    //region Public API


    public String getGroupId() {
        return settings.getGroupId();
    }

    public String getOwnerId() {
        return settings.getLongCode();
    }

    public String getSyncCode() {
        return settings.getExtendedShortCode();
    }

    public String getCode() {
        return settings.getShortCode();
    }

    public String getAdminId() {
        return settings.getParseObjectId();
    }

    /**
     * Creates a new group by registering it with the server.
     *
     * @param gcl   A list of ModelObjects to upload with the new group.
     *
     * @param callback An object that will be notified of the results when it becomes
     *                 available.
     */
    static void createGroupOnline(
        CancelToken cancelToken,
        File groupRoot,
        List<? extends ModelObject> gcl, ResultCallback<Group> callback)
    {
        startGroupOperation(cancelToken, groupRoot, CreateMode.CreateOnline, null, gcl, callback);
    }

    /**
     * Creates a group locally.
     *
     * @param o A list of objects being created.
     * @param callback An object that will be notified of the results when it becomes
     *                 available.
     */
    static void createGroupLocally(
        CancelToken cancelToken,
        File groupRoot,
        List<? extends ModelObject> o, ResultCallback<Group> callback)
    {
        startGroupOperation(cancelToken, groupRoot, CreateMode.CreateLocally, null, o, callback);
    }

    /**
     * Rejects empty lists, saved objects from another group, repeated non-empty global ids and
     * mixed classes. A null or empty global id never counts as a duplicate.
     */
    void validateObjects(List<? extends ModelObject> objects) throws ModelException {
        if (objects == null || objects.size() == 0) {
            throw ModelException.internal("No objects");
        }

        for (ModelObject o : objects) {
            // New objects may not have a group yet, so only saved ones are checked.
            if (o.isNew() == false && o.getGroup() != this) {
                throw ModelException.internal("Wrong group");
            }
        }

        Set<String> globalIds = new HashSet<>(objects.size());

        for (ModelObject o : objects) {
            String gid = o.getGlobalId();
            if (gid != null) {
                if (gid.length() > 0) {
                    // Each global id may appear only once.
                    if (globalIds.add(gid) == false) {
                        throw ModelException.internal("Duplicate objects");
                    }
                }
            }
        }

        // All objects must be the same class.
        Class first = objects.get(0).getClass();
        // Uses exact class equality, so a subclass mixed with its parent class is rejected.
        for (ModelObject o : objects) {
            if (o.getClass().equals(first) == false) {
                throw ModelException.internal("Multiple classes");
            }
        }

    }

    /**
     * A null token means the operation cannot be cancelled.
     */
    static void throwIfCancelled(CancelToken cancelToken) throws ModelException {
        if (cancelToken != null && cancelToken.isCancelled()) {
            Log.d("GroupModel", "Operation was cancelled");
            throw ModelException.generic("Operation was cancelled");
        }
    }

    /**
     * Gets the FileHub for the group.
     *
     * @return A {@link FileHub} instance for managing files needed for the group.
     */
    public FileHub getFileHub() {
        return fileHub;
    }

    /**
     * Operation queue for one class. Persisting saves that class's store, which is looked up by
     * name on every call.
     */
    private class ClassPersister extends OperationQueue<GroupStore.SyncMetadata> {

        private String className;

        ClassPersister(String className) {
            super(className);
            this.className = className;
        }

        @Override
        public void persistData() {
            // After shutdown, save requests are dropped so nothing is written into the directory
            // being deleted.
            if(!persistenceEnabled) {
                Log.d("GroupModel", "Rejecting persistence request");
                return;
            }
            GroupStore store = modelCaches.get(this.className);
            Log.d("GroupModel", "Persisting data for class " + className);
            try {
                store.save();
            }
            catch(IOException ex) {
                // Write errors are only logged and are not reported to whoever queued the change.
                ModelException.logError("GroupModel", "Could not write data for class " + className, ex);
            }
        }

        @Override
        public GroupStore.SyncMetadata readData() {
            return modelCaches.get(className).getSync();
        }
    }

    /**
     * Children are deleted before the directory itself, because File.delete fails on a non-empty
     * directory. Failures are logged and the walk continues.
     */
    void deleteRecursively(File root) {
        if (root.isDirectory()) {
            for (File f : root.listFiles()) {
                deleteRecursively(f);
            }
        }

        if (root.delete()) {
            Log.d("GroupModel", "Deleted file: " + root.toString());
        } else {
            Log.e("GroupModel", "Could not delete file: " + root.toString());
        }

    }

    /**
     * Retrieve data objects of class C that exist within the group.
     * @param modelClass The class desired
     * @param <C> The model class
     * @return A list of the objects of the class.
     * @throws IllegalArgumentException If the class isn't registered.
     * @see #getNotificationHub(Class)
     */
    public <C extends ModelObject> List<C> getObjects(
        Class<C> modelClass)
    {
        GroupStore store = findModelClass(modelClass);

        try
        {
            // Builds fresh instances on every call, in the store's record order.
            List<HashMap<String, Object>> refs = store.getSync().getDataRefs();
            List<C> ret = new ArrayList<>(refs.size());
            Constructor<? extends ModelObject> c = store.getConstructor();
            for(HashMap<String, Object> ref : refs) {
                C inst = (C)c.newInstance();
                inst.setBaseData(ref);
                inst.setGroup(this);
                ret.add(inst);
            }
            return ret;
        }
        catch(Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Applies codes to an existing group and saves them at once.
     */
    void applyAndSaveSettings(CloudGateway.GroupCodes gcs) throws IOException {
        applySettings(gcs);
        settings.save();
    }

    static Group open(File groupFile) throws IOException {
        return new Group(groupFile, false, null);
    }

    public NotificationHub getNotificationHub(Class<? extends ModelObject> modelClass) {
        return findModelClass(modelClass).getNotificationHub();
    }

    /**
     * Initiates joining a {@link Group} with a code and calls the specified callback when
     * it is done.
     *
     * @param code A string that was previously used to share the group.
     * @param callback An object that will be notified of the results when it becomes
     *                 available.
     */
    static void joinGroup(CancelToken cancelToken, File groupRoot, String code, ResultCallback<Group> callback) {
        startGroupOperation(cancelToken, groupRoot, CreateMode.Join, code, null, callback);
    }

    /**
     * Saves the changes to this object. Shorthand for
     * {@link #saveObjects(List, ErrorCallback)} with a single object.
     * @param o The object to save
     * @param callback Notified when the save is done
     */
    public void saveObject(ModelObject o, ErrorCallback callback) {
        saveObjects(Collections.singletonList(o), callback);
    }

    enum CreateMode {
        CreateLocally,
        CreateOnline,
        Join
    }

    /**
     * Validates the arguments, creates the group directory, then appends the creation chain.
     * CreationFailureHandler is given groupRoot along with the callback.
     */
    private static void startGroupOperation(
        CancelToken cancelToken,
        File groupRoot,
        CreateMode mode,
        String code,
        List<? extends ModelObject> objects,
        ResultCallback<Group> callback)
    {
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null");
        }

        if(mode == CreateMode.Join && code == null) {
            throw new IllegalArgumentException("Code must not be null");
        }

        if(mode == CreateMode.Join && objects != null) {
            throw new IllegalArgumentException("Cannot supply initial objects while joining a group");
        }

        // A directory is never reused. Every mode needs a root that does not exist yet.
        if(groupRoot.exists()) {
            throw new IllegalStateException("Group file already exists");
        }

        if(groupRoot.mkdir() == false) {
            throw new RuntimeException("Could not make directory for group");
        }

        Chain chain = Chain.empty();
        GroupModelRef groupRef = new GroupModelRef();

        // Steps are appended in this order, and CreationFailureHandler, which holds the callback,
        // comes last.
        chain.then(new RequestGroupIdStep(mode, code));
        chain.then(new CreateGroupStep(cancelToken, groupRoot, groupRef));
        chain.then(new JoinStep(mode, cancelToken));
        chain.then(new InitialObjectsStep(mode, objects, cancelToken));
        chain.then(new FinishCreationStep(cancelToken));
        chain.execute(new CreationFailureHandler(groupRoot, groupRef, callback));
    }

    /**
     * Saves a list of objects of one class to the group. Must be called on the main thread.
     *
     * @param objects A list of objects to be saved.
     * @param callback An object that will be notified of the results when it becomes
     *                 available.
     */
    public void saveObjects(List<? extends ModelObject> objects, ErrorCallback callback) {
        // Store and queue state are only changed on the main thread. Calls from any other thread
        // throw.
        if(!ThreadUtil.isMainThread()) {
            throw new RuntimeException("Data must be modified on the main thread");
        }

        // For null or empty input the method returns without calling callback.
        if(objects == null || objects.size() == 0) {
            Log.w("GroupModel", "Nothing to save");
            return;
        }

        // Sync state is captured when the operation is queued and passed to it.
        final boolean synced = isSynced();

        // The first object's exact class selects the store, the queue and the executor.
        Class modelClass = objects.get(0).getClass();

        GroupStore store = findModelClass(modelClass);

        OperationQueue<GroupStore.SyncMetadata> classQueue = taskQueues.get(store.getClassName());

        CancelableExecutor executor = persisters.get(store.getClassName());

        classQueue.enqueueWrite(false, new LocalSaveOperation(this, modelClass, objects, executor, store, synced, classQueue, callback));
    }

    public void convertAll(ErrorCallback next) {
        // The counter starts at the number of registered classes, and each class gets its own
        // tracker that shares the counter and the failure flag. With no classes, no tracker is
        // created.
        AtomicInteger counter = new AtomicInteger(modelClasses.size());
        AtomicBoolean failed = new AtomicBoolean(false);

        for (Class aClass : modelClasses) {
            CompletionTracker tracker = new CompletionTracker(this, failed, counter, next);
            syncClass(aClass, tracker);
        }
    }

    /**
     * needsSync true with an empty or missing ParseID gives New, and with a ParseID gives Dirty. A
     * missing or false needsSync gives Clean whatever the ParseID.
     */
    List<SyncEntry> wrapRecords(List<HashMap<String, Object>> minimals) {
        List<SyncEntry> ret = new ArrayList<>();
        for (HashMap<String, Object> r : minimals) {
            String parseId = (String)r.get("ParseID");

            SyncEntry.SyncState state;

            if(r.get("needsSync") != null
                    && ((Boolean)r.get("needsSync")) == true)
            {
                if (parseId == null || parseId.length() == 0) {
                    //It has never been saved remotely
                    state = SyncEntry.SyncState.New;
                } else {
                    state = SyncEntry.SyncState.Dirty;
                }
            }
            else {
                state = SyncEntry.SyncState.Clean;
            }

            SyncEntry e = new SyncEntry((String)r.get("GlobalId"),
                    parseId, null, r, state);
            ret.add(e);
        }

        return ret;
    }


    /**
     * Loads missing group information from the server if the group has a code but lacks
     * its admin or owner id.
     */
    public void restoreGroup(ErrorCallback callback) {
        // Loads only if the group has a code but lacks an admin or owner id. Otherwise callback,
        // if given, gets success immediately.
        if (hasCode() && (getAdminId() == null || getOwnerId() == null)) {
            Chain chain = Chain.empty();
            chain.then(new GroupInfoLoadStep(this));
            chain.then(new GroupInfoWriteStage(this));
            chain.execute(new ErrorForwarder(this, callback));
        }
        else if(callback != null) {
            callback.onError(null);
        }
    }

    static Map<String, List<ModelObject>> groupByType(List<? extends ModelObject> objects) {
        Map<String, List<ModelObject>> ret = new HashMap<>();

        // Keeps input order within each list. The order of the map's keys is not defined.
        for(ModelObject mo : objects) {
            String typeName = mo.getTypeName();
            if (ret.get(typeName) == null) {
                ret.put(typeName, new ArrayList<ModelObject>());
            }

            ret.get(typeName).add(mo);
        }

        return ret;
    }


    void throwIfSyncCancelled(CancelToken cancelToken) throws ModelException {
        if (cancelToken != null && cancelToken.isCancelled()) {
            Log.d("GroupModel", "Sync was cancelled");
            throw ModelException.generic("Sync was cancelled");
        }
    }

    /**
     * The callback is queued even while a conversion runs, so it learns the outcome of that run.
     */
    public void convert(ErrorCallback callback) {
        if(callback != null) {
            conversionCallbacks.add(callback);
        }

        if (converting) {
            Log.w("GroupModel", "Group is already converting");
        } else {
            converting = true;
            Chain chain = Chain.empty();
            chain.then(new GroupInfoWriteTask(this, 1));
            chain.then(new FileSyncTask(this, 2));
            chain.then(new ClassSyncTask(this, 3));
            chain.execute(new ConversionCallback(this));
        }
    }

    /**
     * Shared by all groups and replaced through setModelListener.
     */
    static ModelListener modelListener = new NoOpListener();

    public static void setModelListener(ModelListener modelListener) {
        Group.modelListener = modelListener;
    }


    // endregion

    //region Internal methods

    private void applySettings(CloudGateway.GroupCodes gcs) {
        //The code of the group is the short code.
        settings.setParseObjectId(gcs.getObjectId());
        settings.setShortCode(gcs.getShortCode());

        // The short code is always overwritten. The sync code and owner id change only when a
        // value is present; otherwise the old values remain.
        if (gcs.getExtendedShortCode() != null) {
            settings.setExtendedShortCode(gcs.getExtendedShortCode());
        }

        if (gcs.getLongCode() != null) {
            settings.setLongCode(gcs.getLongCode());
        }
    }


    class GroupDirectory {

        final File rootDir;

        final File settingsFile;

        final File classDataDir;

        final File filesDir;

        GroupDirectory(File rootDir) {
            this.rootDir = rootDir;
            this.settingsFile = new File(rootDir, "lgi.mtlgi");
            this.classDataDir = new File(rootDir, "class_data");
            this.filesDir = new File(rootDir, "files");
        }
    }

    /**
     * Counts records without building instances.
     */
    public <C extends ModelObject> int countObjects(Class<C> modelClass) {
        return findModelClass(modelClass).getSync().getDataRefs().size();
    }

    public void deleteObject(ModelObject o, ErrorCallback callback) {
        deleteObjects(Collections.<ModelObject>singletonList(o), callback);
    }

    /**
     * Deletes a list of objects from the group.
     *
     * @param objects A list of objects to be deleted. If {@code null} or empty, nothing is
     *                deleted.
     * @param callback An object that will be notified of the results when it becomes
     *                 available.
     */
    public void deleteObjects(List<ModelObject> objects, ErrorCallback callback) {
        // Same main-thread rule as saveObjects. Null or empty input returns without calling
        // callback.
        if(ThreadUtil.isMainThread() == false) {
            throw new RuntimeException("Data must be modified on the main thread");
        }

        if(objects == null || objects.size() == 0) {
            Log.w("GroupModel", "Nothing to delete");
            return;
        }

        final boolean synced = isSynced();

        Class modelClass = objects.get(0).getClass();
        GroupStore store = findModelClass(modelClass);
        OperationQueue<GroupStore.SyncMetadata> classQueue = taskQueues.get(store.getClassName());

        CancelableExecutor executor = persisters.get(store.getClassName());

        classQueue.enqueueWrite(false, new LocalDeleteOperation(this, modelClass, objects, executor, synced, store, classQueue, callback));
    }

    public void syncClass(Class<? extends ModelObject> modelClass, ErrorCallback callback) {
        GroupStore store = findModelClass(modelClass);
        syncGroupClass(store, callback);
    }

    /**
     * An unknown name is ignored and callback is not called.
     */
    public void syncClassByName(String className, ErrorCallback callback) {
        GroupStore store = modelCaches.get(className);

        if(store != null) {
            syncGroupClass(store, callback);
        }
    }


    void syncGroupClass(GroupStore store, ErrorCallback callback) {
        Log.v("GroupModel", "Starting sync for class " + store.getClassName());
        // An unsynced group reports success at once, with no network work.
        if (isSynced() == false) {
            Log.v("GroupModel", "Local group is not being synced");
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }

        String className = store.getClassName();
        Class modelClass = store.getRecordType();
        CancelableExecutor persister = persisters.get(store.getClassName());
        OperationQueue queue = taskQueues.get(className);
        // Sync work runs on the class's own executor, not on the caller's thread.
        persister.submit(new ClassSyncWork(this, queue, className, store, modelClass, callback));
    }

    /**
     * Copies the fields of a ParseObject into a record, skipping the ACL, the group, the
     * deleted flag and values that can't be serialized.
     * @param dst The destination record
     * @param src The source ParseObject
     * @param store The store of the object's class
     */
    void copyFields(HashMap<String, Object> dst, ParseObject src, GroupStore store) {
        //Clear the class's fields first.

        List<String> fieldNames =  store.getFieldNames();
        // Known class fields are cleared first, so a field the server no longer sends does not
        // stay in dst. Keys that are not class fields are kept.
        if(fieldNames != null) {
            for (String f : fieldNames) {
                dst.remove(f);
            }
        }

        Set<String> privateFields = new HashSet<>(src.keySet());

        privateFields.remove("ACL");

        privateFields.remove("group");

        privateFields.remove("isDeleted");


        // Null values and values that fail validation are skipped. Since the fields were cleared
        // above, a null from the server removes the local value.
        for (String field : privateFields) {
            Object val = src.get(field);
            try {
                if(val == null) {
                    continue;
                }

                store.validate(val);
            }
            catch (ModelException ex) {
                ModelException.logError("GroupModel", "Encountered unserializable value for key " + field);
                continue;
            }

            dst.put(field, val);
        }
    }


    void buildRecord(ParseObject sp, GroupStore store, Date updatedAt) {
        HashMap<String, Object> record = new HashMap<>();
        copyFields(record, sp, store);

        record.put("updatedLocally", updatedAt);
        record.put("ParseID", sp.getObjectId());

        String updateId = sp.getString("UpdateID");
        if(updateId != null) {
            record.put("UpdateID", updateId);
        }

        // createdGlobally is not set here, so it must come from the copied server fields, because
        // insertSorted reads it.
        insertSorted(record, store.getSync().getDataRefs());
    }

    /**
     * Keeps refs newest-first by createdGlobally. The record goes before the first ref it is
     * strictly newer than, or else at the end. With refs at 5, 3, 1, a record at 4 gives 5, 4, 3,
     * 1, and a record at 3 lands after the existing 3.
     */
    void insertSorted(HashMap<String, Object> record, List<HashMap<String, Object>> refs) {
        Date recordTime = (Date) record.get("createdGlobally");
        for (int i = 0; i < refs.size(); ++i) {
            HashMap<String, Object> ref = refs.get(i);
            if (recordTime.compareTo((Date) ref.get("createdGlobally")) > 0) {
                refs.add(i, record);
                return;
            }
        }

        refs.add(record);
    }

    void writeFields(ParseObject target, HashMap<String, Object> dataValues, GroupStore store) {
        for(String f : store.getFieldNames()) {
            target.put(f, JSONObject.NULL);
            target.remove(f);
        }

        HashMap<String, Object> data = new HashMap<>(dataValues);

        // These are local bookkeeping keys and are never sent. Working on a copy leaves dataValues
        // unchanged.
        for (String key : Arrays.asList(
            "ParseID",
            "needsSync",
            "updatedLocally"))
        {
            data.remove(key);
        }

        for(Map.Entry<String, Object> entry : data.entrySet()) {
            target.put(entry.getKey(), entry.getValue());
        }

        // Written last, so a group key inside the record cannot override it.
        target.put("group",
            ParseObject.createWithoutData("_User", settings.getExtendedShortCode()));
    }

    //endregion
}
