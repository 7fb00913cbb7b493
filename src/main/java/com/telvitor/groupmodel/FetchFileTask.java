/*
 * Chain step that passes on an entry already found locally, or else downloads the content for
 * dataId, writes it to the local file for localId, and returns the new entry.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.File;

class FetchFileTask implements Chain.Step<FileHub.FileEntry, FileHub.FileEntry> {
   final FileHub hub;
   final AsyncResult result;
   final String dataId;
   final String localId;

   FetchFileTask(FileHub hub, AsyncResult result, String dataId, String localId) {
      this.hub = hub;
      this.result = result;
      this.dataId = dataId;
      this.localId = localId;
   }

   @Override
   public FileHub.FileEntry apply(FileHub.FileEntry fw) throws ModelException {
      if (fw != null)
         return fw;
      else {
         // Counted down only on this download path; an entry found locally passes through without
         // touching the latch.
         result.latch.countDown();                             // stop other threads from blocking
         Log.v("FileHub", "Fetching file");
         ParseFile pf = hub.fetchFile(dataId);
         byte[] content;
         try {
            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (hub.lockFor(dataId)) {               // get remote content
               // The per-ID lock serializes downloads of the same data ID across threads.
               content = pf.getData();
            }
         } catch (ParseException e) {
            // A ParseException from getData is reported as a network failure.
            throw ModelException.networkFailure(e);
         }
         File localFile = hub.localFile(localId);
         // The entry pairs the local file with the fetched bytes and dataId, so a later READ can
         // compare the stored ID.
         fw = new FileHub.FileEntry(localFile, content, dataId);
         Log.v("FileHub", "Saving fetched file");
         hub.performOperation(fw, FileHub.FileOperation.WRITE);  // save content for future use
         return fw;
      }
   }
}
