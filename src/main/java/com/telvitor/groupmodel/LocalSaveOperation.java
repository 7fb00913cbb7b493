/*
 * Write callback, run by the store's queue, that saves a list of model objects into the local
 * data. After notifying the model listener, validating the objects and calling cancelAll on the
 * executor, it copies each object's values and checks them with the store before any object
 * changes. A second pass gives new objects a fresh global id and creation date and inserts them
 * sorted into the data refs, and replaces the base data of existing ones. Every object then gets
 * the sync flag and a local update date, is tied to the model and loses its working copy. After
 * that, persistence is queued, a change notification is dispatched and a class sync is started.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

class LocalSaveOperation implements StoreCallback<GroupStore.SyncMetadata> {

    final Group model;
    final Class objectClass;
    final List objects;
    final CancelableExecutor executor;
    final GroupStore store;
    final boolean needsSync;
    final OperationQueue queue;
    final ErrorCallback callback;

    LocalSaveOperation(Group model, Class objectClass, List objects, CancelableExecutor executor, GroupStore store, boolean needsSync, OperationQueue queue, ErrorCallback callback) {
        this.model = model;
        this.objectClass = objectClass;
        this.objects = objects;
        this.executor = executor;
        this.store = store;
        this.needsSync = needsSync;
        this.queue = queue;
        this.callback = callback;
    }

    @Override
    public void accept(GroupStore.SyncMetadata data) {
        try {
            Group.modelListener.onObjectsSaved(model, objectClass, objects);
            model.validateObjects(objects);
            executor.cancelAll();

            // Move working data to object
            List<HashMap> values = new ArrayList<>();
            for(Object object : objects) {
                HashMap objectValues = ((ModelObject)object).copyForSave();
                try {
                    // One unserializable object aborts the whole save with an internal error
                    // before the second loop touches any object or data ref.
                    store.validate(objectValues);
                } catch (ModelException e) {
                    Log.e("GroupModel", "Object not serializable. Data: " + objectValues.toString());
                    throw ModelException.internal("Object not serializable", e);
                }
                values.add(objectValues);
            }

            List<String> createdIds = new ArrayList<>();
            List<String> updatedIds = new ArrayList<>();

            ListIterator<ModelObject> iter = objects.listIterator();
            while (iter.hasNext()) {
                // values follows the order of objects, and nextIndex is read before next: at the
                // start nextIndex is 0 and next returns objects.get(0).
                HashMap objectValues = values.get(iter.nextIndex());
                ModelObject object = iter.next();
                if (object.isNew()) {
                    String globalId = model.newRandomId();
                    objectValues.put("GlobalId", globalId);
                    objectValues.put("createdGlobally", new Date());

                    // Update the data refs
                    model.insertSorted(objectValues, store.getSync().getDataRefs());
                    object.setBaseData(objectValues);
                    createdIds.add(globalId);

                    Log.d("GroupModel", "New object is being saved");
                    Log.v("GroupModel", "New object contains updated data: " + objectValues.toString());
                } else {
                    if (object.getBaseData() == null) {
                        object.setBaseData(new HashMap());
                    }
                    // Clear then putAll leaves the base data holding exactly the new values while
                    // keeping the same map.
                    object.getBaseData().clear();
                    object.getBaseData().putAll(objectValues);
                    updatedIds.add(object.getGlobalId());

                    Log.d("GroupModel", "Existing object is being saved");
                    Log.v("GroupModel", "Existing object contains updated data: " + objectValues.toString());
                }
                object.getBaseData().put("needsSync", needsSync);
                object.getBaseData().put("updatedLocally", new Date());
                object.setGroup(model);
                // Remove working copy
                object.resetWorkingCopy();
            }
            // Must not wait: write tasks run on the main thread, where a synchronous enqueue
            // throws.
            queue.enqueuePersistence(false);

            ChangeNotification.ChangeNotificationBuilder builder = ChangeNotification.builder(objectClass, ChangeNotification.NotificationSource.Local);
            builder.setCreated(createdIds);
            builder.setUpdated(updatedIds);
            builder.dispatchTo(store.getNotificationHub());
            model.syncGroupClass(store, null);

            Log.d("GroupModel", "Objects successfully saved");
            if (callback != null)
            callback.onError(null);
        } catch (ModelException e) {
            Log.d("GroupModel", "Saving objects failed", e);
            if (callback != null)
            callback.onError(e);
        }
    }

}
