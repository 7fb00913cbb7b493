/*
 * Chain step that, outside Join mode, uploads the initial objects grouped by type and blocks until
 * each type's save has reported back. Saving runs on the main looper via UploadAllRunnable, and
 * each LatchErrorCallback counts the shared latch down once and records any error in the
 * ResultHolder.
 */
package com.telvitor.groupmodel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

final class InitialObjectsStep implements Chain.Step<Group, Group> {
   final Group.CreateMode mode;
   final List initialObjects;
   final CancelToken cancelToken;

   InitialObjectsStep(Group.CreateMode mode, List initialObjects, CancelToken cancelToken) {
      this.mode = mode;
      this.initialObjects = initialObjects;
      this.cancelToken = cancelToken;
   }

   @Override
   public Group apply(Group group) throws ModelException {
      // Join mode, a null list and an empty list all skip uploading and return the group as is.
      if (mode == Group.CreateMode.Join)
         return group;
      else if (initialObjects == null || initialObjects.size() == 0)
         return group;

      Group.throwIfCancelled(cancelToken);
      Log.v("GroupModel", "Creation starts step 4b");

      Map objectsByType = Group.groupByType(initialObjects);
      ResultHolder<ModelException> result = new ResultHolder<>(this);
      // One count per type, e.g. objects of three types give a latch of three.
      CountDownLatch latch = new CountDownLatch(objectsByType.size());

      // The saves are posted to the main thread, so calling apply on the main thread would leave
      // await blocked forever.
      Handler mainHandler = new Handler(Looper.getMainLooper());

      UploadAllRunnable runnable =
            new UploadAllRunnable(this, objectsByType, group, result, latch);
      mainHandler.post(runnable);
      try {
         latch.await();
      } catch (InterruptedException e) {
         throw ModelException.internal("Interrupted", e);
      }

      // Only the last reported error is kept, but any error fails the step.
      if (result.value != null)
         throw ModelException.internal("Saving initial objects failed for at least one class",
               result.value);

      return group;
   }
}
