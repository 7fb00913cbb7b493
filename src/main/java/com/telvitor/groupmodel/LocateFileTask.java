package com.telvitor.groupmodel;

import android.util.Log;

import java.io.File;

/**
 * Chain step that resolves the path to a local file. A missing file is logged and yields null.
 */
class LocateFileTask implements Chain.Step<File, Void> {
   final FileHub hub;
   final String filePath;

   LocateFileTask(FileHub hub, String filePath) {
      this.hub = hub;
      this.filePath = filePath;
   }

   @Override
   public File apply(Void nothing) {
      File local = this.hub.localFile(this.filePath);
      if (!this.hub.fileExists(local)) {
         Log.w("FileHub", "Ignoring request to delete non-existing file " +
               "with name " + this.filePath);
         return null;
      }
      return local;
   }
}
