package com.telvitor.groupmodel;

import android.util.Log;

import java.io.File;

/**
 * Chain step that overwrites the local file's content and ID. It schedules cleanup of the ID the
 * file held before.
 */
class WriteFileTask implements Chain.Step<Void,Void> {
   final FileHub hub;
   final String filePath;
   final byte[] content;
   final String fileId;

   WriteFileTask(FileHub hub, String filePath, byte[] content, String fileId) {
      this.hub = hub;
      this.filePath = filePath;
      this.content = content;
      this.fileId = fileId;
   }

   @Override
   public Void apply(Void nothing) throws ModelException {
      File local = hub.localFile(this.filePath);                // find local file ...
      FileHub.FileEntry fw = new FileHub.FileEntry(local);      // and its stored ID
      // A read failure is ignored, so the new content is still written.
      try {
         hub.performOperation(fw, FileHub.FileOperation.READ);
         String localId = fw.getDataId();
         if (localId != null) {
            Log.v("FileHub", "Local file found. Requesting deletion of FileWrapper");
            // The old ID is scheduled for cleanup now because it cannot be read once the file is
            // overwritten.
            hub.scheduleCleanup(localId);
         }
      } catch (ModelException e) {
         // local file could not be read - ignore
      }

      fw = new FileHub.FileEntry(local, content, fileId);        // save new content
      hub.performOperation(fw, FileHub.FileOperation.WRITE);
      return null;
   }
}
