/*
 * Final creation step that, unless cancelled, enqueues persistence on the task queue of each
 * cached model class and returns the group unchanged.
 */
package com.telvitor.groupmodel;

import android.util.Log;

final class FinishCreationStep implements Chain.Step<Group, Group> {
   final CancelToken cancelToken;

   FinishCreationStep(CancelToken cancelToken) {
      this.cancelToken = cancelToken;
   }

   @Override
   public Group apply(Group group) throws ModelException {

      Group.throwIfCancelled(cancelToken);
      Log.v("GroupModel", "Creation starts step 5");
      for (GroupStore cache : group.modelCaches.values()) {
         // Queues are looked up by the cache's class name, so each cache needs a queue under that
         // name or get returns null.
         OperationQueue taskRunner = group.taskQueues.get(cache.getClassName());
         taskRunner.enqueuePersistence(true);
      }
      return group;
   }
}
