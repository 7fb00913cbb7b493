/*
 * Chain step that schedules cleanup of a data ID, but only when the hub is synced; it always
 * yields null.
 */
package com.telvitor.groupmodel;

class DeleteFileTask implements Chain.Step<Void, String> {
   final FileHub hub;

   DeleteFileTask(FileHub hub) {
      this.hub = hub;
   }

   @Override
   public Void apply(String fileId) {
      if (fileId == null)
         return null;
      else if (this.hub.synced) {
         this.hub.scheduleCleanup(fileId);
      }
      return null;
   }
}
