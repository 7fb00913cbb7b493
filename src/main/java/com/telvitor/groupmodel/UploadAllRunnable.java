/*
 * Main-thread task that saves each type's object list through the group, giving each save a
 * LatchErrorCallback so InitialObjectsStep can wait for all of them.
 */
package com.telvitor.groupmodel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

class UploadAllRunnable implements Runnable {
   final InitialObjectsStep owner;
   final Map objectsByType;
   final Group group;
   final ResultHolder result;
   final CountDownLatch latch;

   UploadAllRunnable(InitialObjectsStep owner, Map objectsByType, Group group, ResultHolder result,
                         CountDownLatch latch) {
      this.owner = owner;
      this.objectsByType = objectsByType;
      this.group = group;
      this.result = result;
      this.latch = latch;
   }

   @Override
   public void run() {
      // One save per map value, matching the latch count of one per type; each value must be a
      // List.
      for (Object el : objectsByType.values()) {
         //noinspection unchecked
         group.saveObjects((List) el, new LatchErrorCallback(this));
      }
   }
}
