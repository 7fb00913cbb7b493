package com.telvitor.groupmodel;

import com.parse.ParseFile;

/**
 * Chain step that stores the uploaded ParseFile under filePath and passes nothing on.
 */
class SaveParseFileTask implements Chain.Step<Void, ParseFile> {
   final FileHub hub;
   final String filePath;

   SaveParseFileTask(FileHub hub, String filePath) {
      this.hub = hub;
      this.filePath = filePath;
   }

   @Override
   public Void apply(ParseFile parseFile) throws ModelException {
      hub.saveRemote(filePath, parseFile);
      return null;
   }
}
