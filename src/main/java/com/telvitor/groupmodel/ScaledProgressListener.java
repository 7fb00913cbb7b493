/*
 * Upload listener that maps upload progress onto 0 to 70 percent for the parent task's listener
 * and forwards the final file or exception to the chain callback.
 */
package com.telvitor.groupmodel;

import com.parse.ParseFile;

class ScaledProgressListener implements ProgressResultCallback<ParseFile> {
   final FileUploadTask parent;
   final Chain.BlockingStep.Callback listener;

   ScaledProgressListener(FileUploadTask parent, Chain.BlockingStep.Callback listener) {
      this.parent = parent;
      this.listener = listener;
   }

   @Override
   public void onProgress(int percentDone) {
      // For example 50 percent uploaded reports 35, and 100 reports 70.
      int scaledToUpload = Math.round(percentDone * 0.7f);         // scale down to 70%
      parent.listener.onProgress(scaledToUpload);
   }

   @Override
   public void onResult(ParseFile result, ModelException exception) {
      listener.onComplete(result, exception);
   }
}
