/*
 * Shutdown callback that releases one count of a shared latch so a thread waiting on it can
 * resume.
 */
package com.telvitor.groupmodel;

import java.util.concurrent.CountDownLatch;

class CountDownListener implements OperationQueue.ShutdownCallback {
   final Group group;
   final CountDownLatch latch;

   CountDownListener(Group group, CountDownLatch latch) {
      this.group = group;
      this.latch = latch;
   }

   @Override
   public void onShutdown() {
      this.latch.countDown();
   }
}
