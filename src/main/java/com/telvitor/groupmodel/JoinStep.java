/*
 * Chain step that, only in Join mode, syncs every model class on the main looper and blocks until
 * all have reported, failing with a network error if any sync failed. Other modes pass the group
 * through.
 */
package com.telvitor.groupmodel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

final class JoinStep implements Chain.Step<Group, Group> {
   final Group.CreateMode mode;
   final CancelToken cancelToken;

   JoinStep(Group.CreateMode mode, CancelToken cancelToken) {
      this.mode = mode;
      this.cancelToken = cancelToken;
   }

   @Override
   public Group apply(Group group) throws ModelException {
      if (mode == Group.CreateMode.Join) {
         Group.throwIfCancelled(cancelToken);
         Log.v("GroupModel", "Creation starts step 4a");
         // A fresh token separate from cancelToken, cancelled by CreationErrorCallback when any
         // class sync reports an error.
         CancelToken joinCancel = new CancelToken();
         // One count per model class, e.g. four classes need four callbacks before await returns.
         CountDownLatch latch = new CountDownLatch(Group.modelClasses.size());

         // The handler posts to the main thread, so calling apply on the main thread would leave
         // await blocked forever.
         Handler mainHandler = new Handler(Looper.getMainLooper());

         JoinClassesRunnable runnable =
               new JoinClassesRunnable(this, group, joinCancel, latch);
         mainHandler.post(runnable);
         try {
            latch.await();                                 // stop until done
         } catch (InterruptedException e) {
            throw ModelException.internal("Interrupted", e);
         }
         if (joinCancel.isCancelled())                           // a sync failed
            throw ModelException.networkFailure();
      }
      return group;
   }
}
