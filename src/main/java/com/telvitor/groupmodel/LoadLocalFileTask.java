/*
 * Chain step that returns the local entry for localId when the file exists and its stored data ID
 * matches expectedId, or null so a later step can fetch it.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.io.File;

class LoadLocalFileTask implements Chain.Step<FileHub.FileEntry, Void> {
   final FileHub hub;
   final String localId;
   final String expectedId;

   LoadLocalFileTask(FileHub hub, String localId, String expectedId) {
      this.hub = hub;
      this.localId = localId;
      this.expectedId = expectedId;
   }

   @Override
   public FileHub.FileEntry apply(Void nothing) throws ModelException {
      File local = this.hub.localFile(this.localId);
      if (!this.hub.fileExists(local))
         return null;
      else {
         Log.v("FileHub", "Local file found");
         FileHub.FileEntry fw = new FileHub.FileEntry(local);
         // READ fills the entry from disk, giving access to the stored data ID.
         this.hub.performOperation(fw, FileHub.FileOperation.READ);
         String storedId = fw.getDataId();
         // A missing or different stored ID means the local copy does not belong to expectedId.
         if (storedId == null || !storedId.equals(this.expectedId)) {
            // When not synced a mismatch fails as file not found; when synced, null lets a
            // following step such as FetchFileTask download it.
            if (!this.hub.synced)
               throw ModelException.fileNotFound();
            else
               return null;
         } else
            return fw;
      }
   }
}
