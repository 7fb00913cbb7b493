/*
 * Main-thread task that starts a sync of every model class for the group, each with a
 * CreationErrorCallback tied to this runnable's token and latch.
 */
package com.telvitor.groupmodel;

import java.util.concurrent.CountDownLatch;

class JoinClassesRunnable implements Runnable {
   final JoinStep parent;
   final Group group;
   final CancelToken cancelToken;
   final CountDownLatch latch;

   JoinClassesRunnable(JoinStep parent, Group group, CancelToken cancelToken,
                           CountDownLatch latch) {
      this.parent = parent;
      this.group = group;
      this.cancelToken = cancelToken;
      this.latch = latch;
   }

   @Override
   public void run() {
      // Each started sync must call back once, since JoinStep waits for one latch count per model
      // class.
      for (Class<? extends ModelObject> cls : Group.modelClasses) {
                                                                 // sync all data classes
         //noinspection unchecked
         group.syncClass(cls, new CreationErrorCallback(this));
      }
   }
}
