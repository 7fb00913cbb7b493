/*
 * Final upload callback: on success it reports 100 percent and hands back dataId; on failure it
 * passes only the exception with a null ID.
 */
package com.telvitor.groupmodel;

class FileSaveCallback implements ResultCallback<Void> {
   final FileHub hub;
   final ProgressResultCallback listener;
   final String dataId;

   FileSaveCallback(FileHub hub, ProgressResultCallback listener, String dataId) {
      this.hub = hub;
      this.listener = listener;
      this.dataId = dataId;
   }

   @Override
   public void onResult(Void result, ModelException exception) {

      if (exception == null) {
         // Set to 100 here because ScaledProgressListener reports upload progress only up to 70.
         listener.onProgress(100);
         listener.onResult(dataId, null);
      } else {
         listener.onResult(null, exception);
      }
   }
}
