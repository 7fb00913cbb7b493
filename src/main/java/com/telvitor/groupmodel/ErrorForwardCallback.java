/*
 * Adapts a Void result callback to an ErrorCallback by passing the exception, null on success,
 * straight to onError.
 */
package com.telvitor.groupmodel;

class ErrorForwardCallback implements ResultCallback<Void> {
   final FileHub hub;
   final ErrorCallback callback;

   ErrorForwardCallback(FileHub hub, ErrorCallback callback) {
      this.hub = hub;
      this.callback = callback;
   }

   @Override
   public void onResult(Void result, ModelException exception) {
      callback.onError(exception);
   }
}
