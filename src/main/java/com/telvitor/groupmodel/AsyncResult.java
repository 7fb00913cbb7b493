/*
 * Holds a value slot and a one-shot latch that waiting threads block on until it is counted down.
 */
package com.telvitor.groupmodel;

import java.util.concurrent.CountDownLatch;

class AsyncResult {
   final FileHub hub;
   Object value;
   final CountDownLatch latch;

   AsyncResult(FileHub hub) {
      this.hub = hub;
      value = null;
      latch = new CountDownLatch(1);
   }
}
