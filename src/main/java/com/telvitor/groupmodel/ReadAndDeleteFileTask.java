/*
 * Chain step that reads the data ID stored in a local file, deletes the file, and passes the ID
 * on; a null file yields null.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.io.File;

class ReadAndDeleteFileTask implements Chain.Step<String,File> {
   final FileHub hub;

   ReadAndDeleteFileTask(FileHub hub) {
      this.hub = hub;
   }

   @Override
   public String apply(File file) throws ModelException {
      if (file == null)
         return null;
      String fileId;
      FileHub.FileEntry fc = new FileHub.FileEntry(file);
      // READ must come before DELETE so the stored ID is captured before the file is removed.
      this.hub.performOperation(fc, FileHub.FileOperation.READ);
      fileId = fc.getDataId();
      this.hub.performOperation(fc, FileHub.FileOperation.DELETE);
      Log.v("FileHub", "Local file deleted");
      return fileId;
   }
}
