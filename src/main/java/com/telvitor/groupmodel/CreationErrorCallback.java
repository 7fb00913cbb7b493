/*
 * Per-class sync callback for joining: an error cancels the parent's shared token, and every call,
 * failed or not, counts the parent's latch down once.
 */
package com.telvitor.groupmodel;

class CreationErrorCallback implements ErrorCallback {
   final JoinClassesRunnable parent;

   CreationErrorCallback(JoinClassesRunnable parent) {
      this.parent = parent;
   }

   @Override
   public void onError(ModelException e) {
      if (e != null)
         parent.cancelToken.cancel();
      parent.latch.countDown();
   }
}
