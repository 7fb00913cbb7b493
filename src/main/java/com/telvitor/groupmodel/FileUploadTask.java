/*
 * Blocking chain step that starts a background upload of the byte array and completes through a
 * listener that scales its progress.
 */
package com.telvitor.groupmodel;

import com.parse.ParseFile;

class FileUploadTask extends Chain.BlockingStep<ParseFile, byte[]> {
   final FileHub hub;
   final ProgressResultCallback listener;

   FileUploadTask(FileHub hub, ProgressResultCallback listener) {
      this.hub = hub;
      this.listener = listener;
   }

   @Override
   public void applyAsync(byte[] input, Callback<ParseFile> listener) {
      // Progress goes to this task's listener field, while the finished file or exception goes to
      // the chain callback passed in.
      ProgressResultCallback<ParseFile> scaled = new ScaledProgressListener(this, listener);
      this.hub.uploadInBackground(input, scaled);
   }
}
