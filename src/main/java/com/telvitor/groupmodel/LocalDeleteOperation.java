/*
 * Write callback, run by the store's queue, that deletes a list of model objects from the local
 * data. It notifies the model listener, validates the objects and calls cancelAll on the executor.
 * Then, for each object not yet deleted, it adds the ParseID value to the metadata's ids to delete
 * when asked, removes the object's base data from the data refs and marks the object deleted. Last
 * it queues persistence, dispatches a local notification of the deleted ids, starts a class sync
 * and reports to the callback.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class LocalDeleteOperation implements StoreCallback<GroupStore.SyncMetadata> {

    final Group model;
    final Class objectClass;
    final List objects;
    final CancelableExecutor executor;
    final boolean collectRemoteIds;
    final GroupStore store;
    final OperationQueue queue;
    final ErrorCallback callback;

    LocalDeleteOperation(Group model, Class objectClass, List objects, CancelableExecutor executor, boolean collectRemoteIds, GroupStore store, OperationQueue queue, ErrorCallback callback) {
        this.model = model;
        this.objectClass = objectClass;
        this.objects = objects;
        this.executor = executor;
        this.collectRemoteIds = collectRemoteIds;
        this.store = store;
        this.queue = queue;
        this.callback = callback;
    }

    @Override
    public void accept(GroupStore.SyncMetadata data) {
        try {
            Group.modelListener.onObjectsDeleted(model, objectClass, objects);
            // If validation throws, no object is changed and the callback gets the error.
            model.validateObjects(objects);
            executor.cancelAll();

            List<String> deletedIds = new ArrayList<>();
            for(ModelObject object : (List<ModelObject>)objects) {

                // A skipped object adds no ParseID and no deleted id.
                if(object.isDeleted()) {
                    // Object has already been deleted
                    Log.w("GroupModel", "Attempted to delete object that has already been deleted. Object is ignored");
                    continue;
                }

                if(collectRemoteIds) {
                    String remoteId = (String) object.get("ParseID");
                    if(remoteId != null && remoteId.length() > 0) {
                        data.getParseIdsToDelete().add(remoteId);
                    }
                }

                // Update the data refs
                store.getSync().getDataRefs().remove(object.getBaseData());
                object.markDeleted();
                deletedIds.add(object.getGlobalId());
            }
            // Must not wait: write tasks run on the main thread, where a synchronous enqueue
            // throws.
            queue.enqueuePersistence(false);
            ChangeNotification.ChangeNotificationBuilder builder = ChangeNotification.builder(objectClass, ChangeNotification.NotificationSource.Local);
            builder.setDeleted(deletedIds);
            builder.dispatchTo(store.getNotificationHub());
            model.syncGroupClass(store, null);

            Log.d("GroupModel", "Deletion successful");
            if (callback != null)
            callback.onError(null);
        } catch (ModelException e) {
            Log.d("GroupModel", "Deletion failed", e);
            if (callback != null)
            callback.onError(e);
        }
    }

}
