/*
 * Waits up to a timeout for the shared AsyncResult latch to open, then returns whatever value it
 * holds at that moment.
 */
package com.telvitor.groupmodel;

import java.util.concurrent.TimeUnit;

class AwaitResultTask implements FileHub.PendingLoad {
   final FileHub hub;
   final AsyncResult result;

   AwaitResultTask(FileHub hub, AsyncResult result) {
      this.hub = hub;
      this.result = result;
   }

   @Override
   public Object resolve(int timeoutMs) {
      try {
         // A timeout is not reported, so the value read next may still be null.
         result.latch.await(timeoutMs, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
         // interrupted: return the current value
      }
      return result.value;
   }
}
