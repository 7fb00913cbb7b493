/*
 * Chain step that writes new content and its data ID to the local file for localId, first
 * scheduling cleanup of the data ID the file held before.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.io.File;

class WriteFileTask implements Chain.Step<Void,Void> {
   final FileHub hub;
   final String localId;
   final byte[] content;
   final String dataId;

   WriteFileTask(FileHub hub, String localId, byte[] content, String dataId) {
      this.hub = hub;
      this.localId = localId;
      this.content = content;
      this.dataId = dataId;
   }

   @Override
   public Void apply(Void nothing) throws ModelException {
      File local = hub.localFile(this.localId);                 // find local file ...
      FileHub.FileEntry fw = new FileHub.FileEntry(local);      // and its stored ID
      // The old ID must be read before the write below replaces it.
      try {
         hub.performOperation(fw, FileHub.FileOperation.READ);
         String oldDataId = fw.getDataId();
         if (oldDataId != null) {
            Log.v("FileHub", "Local file found. Requesting deletion of FileWrapper");
            // Cleanup is scheduled even when the old ID equals dataId, since the two are not
            // compared.
            hub.scheduleCleanup(oldDataId);
         }
      } catch (ModelException e) {
         // local file could not be read - ignore
      }

      fw = new FileHub.FileEntry(local, content, dataId);        // save new content
      hub.performOperation(fw, FileHub.FileOperation.WRITE);
      return null;
   }
}
