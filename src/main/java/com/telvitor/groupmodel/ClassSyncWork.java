/*
 * Runs one class's sync inside the cancelable executor and blocks on queued transactions, so that
 * each step sees the results of the one before. Phase one fills holders with the local entries,
 * the IDs of local deletions and the last sync date. It then queries the objects changed since one
 * day before that date, gives every local entry a SyncAction and collects new remote objects.
 * Phase two hands these lists to queued write transactions, sends uploads and deletion shells in
 * one saveAll, and stores the server date. A cancellation, a failed query or a failed upload
 * becomes a ModelException, which ends the work early and is reported to the callback.
 */
package com.telvitor.groupmodel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Syncs one class in two phases. Phase one reads local state, queries remote objects and picks an
 * action per entry. Phase two applies local changes, uploads and records the sync date. The
 * callback gets the error, or null on success.
 */
class ClassSyncWork implements CancelableExecutor.Work {
   /**
    * Every transaction and callback object created below is given this work as its first argument.
    */
   final Group group;
   final OperationQueue taskRunner;
   final String className;
   final GroupStore store;
   final Class classType;
   final ErrorCallback callback;

   /**
    * Only stores its arguments; the work starts when the executor calls execute with a cancel
    * token.
    */
   ClassSyncWork(Group group, OperationQueue taskRunner, String className, GroupStore store, Class classType, ErrorCallback callback) {

      this.group = group;
      this.taskRunner = taskRunner;
      this.className = className;
      this.store = store;
      this.classType = classType;
      this.callback = callback;
   }

   /**
    * Both phases catch ModelException, so execute reports those failures only through the log and
    * the callback, and returns normally.
    */
   @Override
   public void execute(CancelToken cancelToken) {

      // Keeps the first failure. Phase two runs only while it is null, and its final value is what
      // the callback receives.
      ModelException exception = null;
      boolean queryCompleted = false;                            // set once the first phase succeeded
      // These are declared before the try so that phase two can use what phase one built. They
      // stay null when phase one fails early, which is harmless because phase two is then skipped.
      Set<String> deleteOnServer = null;
      Date currentDate = null;
      List<ParseObject> toBeCreatedLocally = null;
      List<SyncEntry> objectsForUpload = null;
      List<SyncEntry> objectsForLocalUpdate = null;
      List<SyncEntry> objectsForLocalDeletion = null;
      try {

         // Checked first, so a cancelled sync does no reads and sends no query.
         group.throwIfSyncCancelled(cancelToken);                // throw exception if cancelled

         ValueHolder<List<SyncEntry>> localObjectsRef = new ValueHolder<>(group);
                                                                 // create holder for local objects
         ValueHolder<Date> syncDateRef = new ValueHolder<>(group); // create holder for last sync date
         // The reader fills this with the object IDs of locally deleted records; it is pruned
         // below, and what remains goes up as deletion shells.
         deleteOnServer = new HashSet<>();                       // a set for objects to be deleted

         SyncResultReader reader = new SyncResultReader(this, localObjectsRef, syncDateRef,
               deleteOnServer);                                  // a transaction to read the local objects
         // The holders are read on the next lines, so this transaction must have finished by then.
         taskRunner.enqueueRead(true, reader);                   // run the transaction
         // Both holders were filled by the reader; objects is iterated below, so the reader has to
         // supply a non-null list.
         List<SyncEntry> objects = localObjectsRef.value;        // read the local objects
         Date lastSyncDate = syncDateRef.value;                  // and the last sync date

         // Example: a last sync at 10:00 on day N queries everything changed since 10:00 on day
         // N-1. lastSyncDate must not be null here.
         Date fetchDate = new Date(lastSyncDate.getTime() -      // re-fetch one day prior to
               TimeUnit.DAYS.toMillis(1));                       // time of last sync

         // A failed query is logged with its Parse error code and rethrown as a network failure
         // before anything has been written.
         CloudGateway.QueryResult result;                        // read from remote class
         try {
            result = CloudGateway.getInstance().queryObjects(className, group.settings.getExtendedShortCode(),
                  fetchDate);
         } catch (ParseException e) {
            Log.i("GroupModel", "Query failed. Code: " + e.getCode(), e);
            throw ModelException.networkFailure(e);
         }

         List<ParseObject> remote = result.getObjects();         // get objects ...
         // The server's date, not the device clock, later becomes the last sync date.
         currentDate = result.getServerDate();                   // ... and time scanned
         Log.v("GroupModel", "Query results for class "
            + className + ": " + remote.size() + " objects");

         // Remote objects that match no local entry and are not marked deleted; the finisher
         // receives them for local creation.
         toBeCreatedLocally = new ArrayList<>();

         // Each remote object settles at most one local entry, the first whose globalId matches,
         // and then falls into case A or case B below.
         for (ParseObject object : remote) {                     // read in remote objects

            // GlobalId links local and remote records, while the object ID is what the deletion
            // set and ParseIdRemover work with.
            String globalId = object.getString("GlobalId");
            String uuid = object.getObjectId();                  // get globalId and uuid

            SyncEntry entry = null;                              // check if it is local too
            // Local entries are matched by their globalId field against the remote GlobalId,
            // scanning all local entries per remote object.
            for (SyncEntry candidate : objects) {
               // globalId is dereferenced on every local entry, so local entries need a non-null
               // globalId; a null remote GlobalId simply matches nothing.
               if (candidate.globalId.equals(globalId)) {
                  candidate.parseObject = object;                // attach the remote object
                  entry = candidate;
                  break;
               }
            }

            boolean locallyDeleted = false;
            // deleteOnServer holds object IDs and is only consulted when no local entry matched.
            if (entry == null) {                                 // if none there check
               locallyDeleted = deleteOnServer.contains(uuid);   // if locally deleted
            }

            // getBoolean yields false for a missing field, so objects without isDeleted count as
            // live.
            boolean remotelyDeleted =                            // check if remotely deleted
                  object.getBoolean("isDeleted");

            // Entries with a null or empty parseId get stamped, without waiting for the write.
            if (entry != null && (entry.parseId == null || entry.parseId.length() == 0)) {
               taskRunner.enqueueWrite(false, new ParseIdStamper(this, entry));
            }

            if (entry == null) {                                 // CASE A: no local entry found

               Log.v("GroupModel", "Case A: no local object found");
               // Example: an object deleted here but still live remotely keeps its ID in
               // deleteOnServer, and is later overwritten on the server by an isDeleted shell.
               if (locallyDeleted) {                             // A.1: locally deleted entry

                  Log.v("GroupModel", "Case A.1: locally deleted object found");
                  // Deleted on both sides: dropping the ID here keeps it out of the shell upload
                  // below. A local deletion not yet on the server stays in the set and is
                  // uploaded.
                  if (remotelyDeleted) {                         // already deleted on server
                     deleteOnServer.remove(uuid);                // forget uuid
                     // Unlike the ParseIdStamper above, this removal is enqueued with true, the
                     // same as the blocking reads.
                     ParseIdRemover remover = new ParseIdRemover(this, uuid);
                     taskRunner.enqueueWrite(true, remover);
                  }
               }
                                                                 // A.2: unknown locally
               else {
                  Log.v("GroupModel", "Case A.2: locally unknown object");
                  // Remote objects already marked deleted never create local records.
                  if (!remotelyDeleted) {                       // create locally
                     Log.v("GroupModel", "New object found. Will be created locally");
                     toBeCreatedLocally.add(object);
                  } else {
                     Log.v("GroupModel", "Deleted object found. Will be ignored");
                  }
               }
            } else {                                             // CASE B: local object found

               Log.v("GroupModel", "Case B: local object found");
               // A remote deletion wins over any local state, even a Dirty entry with unsent
               // edits.
               if (remotelyDeleted) {                            // B.1: remotely deleted
                  Log.v("GroupModel", "Case B.1: has been deleted remotely");
                  entry.action = SyncEntry.SyncAction.DeleteLocally;
               } else {                                          // B.2: not remotely deleted
                  // Clean or Dirty entries have synced before, so update IDs tell which side
                  // changed.
                  if (entry.state == SyncEntry.SyncState.Clean || // B.2.1: possible conflict
                        entry.state == SyncEntry.SyncState.Dirty) {
                     Log.v("GroupModel", "Case B.2.1: resolving possible conflict");

                     // This is null when the remote object has no UpdateID; a non-empty local ID
                     // then does not equal it, and the time comparison decides.
                     String remoteUpdateId =                     // get remote updateId
                           object.getString("UpdateID");

                     ValueHolder<String> localUpdateIdRef =      // load locally stored ID
                           new ValueHolder<>(group);
                     ValueHolder<Date> localUpdateTimeRef =      // and update time
                           new ValueHolder<>(group);
                     UpdateMetaCopier copier =                   // execute field copy
                           new UpdateMetaCopier(this, localUpdateIdRef, entry, localUpdateTimeRef);
                     // Waits, because both holders are read right after.
                     taskRunner.enqueueRead(true, copier);

                     // An empty string counts the same as null, so only a real stored ID reaches
                     // the comparisons below.
                     String localUpdateId =                      // if no local updateId exists
                           localUpdateIdRef.value;
                     // With no local update ID the remote copy wins.
                     if (localUpdateId == null || localUpdateId.length() == 0) {
                        Log.v("GroupModel", "Object does not have any known update");
                        entry.action = SyncEntry.SyncAction.UpdateLocally;
                     } else if (localUpdateId.equals(remoteUpdateId)) {
                        // Equal update IDs mean no remote change, so only local dirtiness decides.
                        if (entry.state == SyncEntry.SyncState.Dirty) {
                           Log.v("GroupModel", "Object has been changed only locally");
                           entry.action = SyncEntry.SyncAction.Upload;
                        } else {
                           Log.v("GroupModel", "Object has not been changed");
                           entry.action = SyncEntry.SyncAction.None;
                        }
                     }
                     else {                                      // resolve conflict by time
                        // Different update IDs: the newer time wins, and equal times favour the
                        // remote copy. localUpdateTime must not be null here.
                        Date localUpdateTime =
                              localUpdateTimeRef.value;
                        // Example: a local update at 12:05 against a remote updatedAt of 12:00 is
                        // uploaded, while a local time of 11:55 takes the remote copy.
                        if (localUpdateTime.after(object.getUpdatedAt())) {
                           Log.v("GroupModel", "Local object is more recent");
                           entry.action = SyncEntry.SyncAction.Upload;
                        }
                        else {
                           Log.v("GroupModel", "Remote object is more recent");
                           entry.action = SyncEntry.SyncAction.UpdateLocally;
                        }
                     }
                  }
                  else {                                        // B.2.2: locally new
                     // Any other state that matches a remote object takes the remote version.
                     Log.v("GroupModel", "Case B.2.2: corresponds to locally new object");
                     // Example: an entry in state New whose globalId already exists remotely
                     // becomes UpdateLocally, not Upload.
                     entry.action = SyncEntry.SyncAction.UpdateLocally;
                  }
               }
            }
         }

         // Entries untouched above had no remote match in the query window. Dirty or New ones are
         // uploaded and the rest stay as they are.
         for (SyncEntry entry : objects) {                       // objects only existing locally
            if (entry.action != SyncEntry.SyncAction.Undetermined) // are to be uploaded to server
               continue;
            // Example: a New entry absent from the query window is uploaded, while a Clean one
            // gets None.
            if (entry.state == SyncEntry.SyncState.Dirty ||
                  entry.state == SyncEntry.SyncState.New) {
               entry.action = SyncEntry.SyncAction.Upload;
            } else {
               entry.action = SyncEntry.SyncAction.None;
            }
         }

         objectsForUpload = new ArrayList<>();                   // objects to be uploaded
         objectsForLocalUpdate = new ArrayList<>();
                                                                 // objects to be updated
         objectsForLocalDeletion = new ArrayList<>();
                                                                 // objects to be deleted
         for (SyncEntry entry : objects) {
            // Entries with action None go into no list.
            if (entry.action == SyncEntry.SyncAction.Upload)
               objectsForUpload.add(entry);
            else if (entry.action == SyncEntry.SyncAction.UpdateLocally)
               objectsForLocalUpdate.add(entry);
            else if (entry.action == SyncEntry.SyncAction.DeleteLocally)
               objectsForLocalDeletion.add(entry);
         }


         {
            // Must finish before entry.parseObject is read for the upload in phase two.
            ParseObjectCreator transaction = new ParseObjectCreator(this, objectsForUpload);
            taskRunner.enqueueRead(true, transaction);           // create objects to be uploaded
         }

         Log.v("GroupModel", "Number of objects for local update: " +
            objectsForLocalUpdate.size());                       // log the numbers
         Log.v("GroupModel", "Number of objects to be deleted locally: " +
               objectsForLocalDeletion.size());
         Log.v("GroupModel", "Number of objects for upload: " + objectsForUpload.size());

         // queryCompleted is set only after this last check passes.
         group.throwIfSyncCancelled(cancelToken);                // throw exception if cancelled
         queryCompleted = true;

      } catch (ModelException e) {
         // Catching here instead of returning lets the shared tail run, so persistence, logging
         // and the callback are all handled in one place.
         exception = e;
      }

      try {
         // Any phase-one error skips all local writes and uploads.
         if (exception == null) {
            // Each set is handed empty to the finisher, next to the list of entries or objects it
            // goes with.
            Set<String> updatedKeys = new HashSet<>();
            Set<String> deletedKeys = new HashSet<>();
            Set<String> createdKeys = new HashSet<>();
            SyncFinisher finisher = new SyncFinisher(this, cancelToken,
                              objectsForLocalUpdate, updatedKeys,
                              objectsForLocalDeletion, deletedKeys,
                              toBeCreatedLocally, createdKeys);
            // Local changes are written before anything is uploaded, so a later upload failure
            // still leaves the remote changes applied on the device.
            taskRunner.enqueueWrite(true, finisher);            // apply locally
            // A cancel at this point keeps the local writes but skips the stamping, the upload and
            // the new sync date.
            group.throwIfSyncCancelled(cancelToken);            // throw exception if cancelled
            // Waited for before the entries' ParseObjects are gathered for saveAll below.
            UpdateIdStamper stamper = new UpdateIdStamper(this, objectsForUpload);
            taskRunner.enqueueWrite(true, stamper);
            List<ParseObject> createdObjects = new ArrayList<>();
            for (SyncEntry entry : objectsForUpload)           // copy ParseObjects
               createdObjects.add(entry.parseObject);
            // Deletions go up as bare objects carrying only the ID and isDeleted=true, in the same
            // saveAll as the uploads.
            for (String uuid : deleteOnServer) {                // to delete, create shells only
               ParseObject object = ParseObject.createWithoutData(className, uuid);
               // Only isDeleted is set, so the save sends no other field for this object.
               object.put("isDeleted", true);
               createdObjects.add(object);                      // mark deleted on server
            }
            // With nothing to send, upload and marking are skipped, but the sync date is still
            // recorded.
            if (createdObjects.size() > 0) {
               try {                                            // upload results to server
                  // One saveAll carries both the uploads and the deletion shells, so a single
                  // ParseException covers either kind failing.
                  CloudGateway.getInstance().saveAll(createdObjects); // save to server
               } catch (ParseException e) {
                  Log.i("GroupModel", "Upload failed", e);
                  // A failed upload throws before the sync date is stored, so the next run queries
                  // the same window again.
                  throw ModelException.networkFailure(e);
               }
               // Runs only after saveAll has returned, so nothing is marked synced for a failed
               // upload. This local name shadows the callback field inside the block; the delivery
               // at the end reads the field.
               MarkSyncedCallback callback = new MarkSyncedCallback(this, objectsForUpload,
                     deleteOnServer, cancelToken);             // mark synced
               taskRunner.enqueueWrite(true, callback);
            }
            // currentDate is the server date returned by the query.
            SetLastSyncCallback setLastDateCallback = new SetLastSyncCallback(this, currentDate);
            // Example: a query answered with server date D stores D, so the next run fetches from
            // D minus one day.
            taskRunner.enqueueWrite(true, setLastDateCallback);
         }
      } catch (ModelException e) {
         exception = e;
      }
      // Persistence is requested whenever phase one passed, even if phase two failed after
      // applying local changes.
      if (queryCompleted)
         taskRunner.enqueuePersistence(false);

      // Logged at info level with the exception attached, so a failure shows its stack trace in
      // the log.
      if (exception == null)
         Log.i("GroupModel", "Sync successful for class " + className);
      else
         Log.i("GroupModel", "Sync failed for class " + className, exception);

      // The callback is optional. When present it always runs on the main looper.
      if (callback != null) {
         // A new main-looper Handler is made for each run; ErrorDelivery gets this work and the
         // final exception, which is null on success.
         Handler mainHandler = new Handler(Looper.getMainLooper());
         ErrorDelivery delivery = new ErrorDelivery(this, exception);
         mainHandler.post(delivery);
      }                                                         // post Runnable to main thread
   }
}
