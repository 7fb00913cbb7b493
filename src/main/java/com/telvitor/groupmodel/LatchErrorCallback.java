/*
 * Per-type save callback that records any error in the runner's ResultHolder and counts its latch
 * down once per call.
 */
package com.telvitor.groupmodel;

class LatchErrorCallback implements ErrorCallback {
   final UploadAllRunnable parent;

   LatchErrorCallback(UploadAllRunnable parent) {
      this.parent = parent;
   }

   @Override
   public void onError(ModelException e) {
      if (e != null)
         parent.result.value = e;
      parent.latch.countDown();
   }
}
