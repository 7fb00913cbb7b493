/*
 * Chain step that resolves the local file for localId and returns it, or logs a warning and
 * returns null when it does not exist.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.io.File;

class LocateFileTask implements Chain.Step<File, Void> {
   final FileHub hub;
   final String localId;

   LocateFileTask(FileHub hub, String localId) {
      this.hub = hub;
      this.localId = localId;
   }

   @Override
   public File apply(Void nothing) {
      File local = this.hub.localFile(this.localId);
      if (!this.hub.fileExists(local)) {
         Log.w("FileHub", "Ignoring request to delete non-existing file " +
               "with name " + this.localId);
         // ReadAndDeleteFileTask treats null input as nothing to delete and passes null on.
         return null;
      }
      return local;
   }
}
