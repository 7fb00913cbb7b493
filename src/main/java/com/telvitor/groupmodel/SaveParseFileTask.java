package com.telvitor.groupmodel;

import com.parse.ParseFile;

/**
 * Chain step that stores the uploaded ParseFile under dataId and passes nothing on.
 */
class SaveParseFileTask implements Chain.Step<Void, ParseFile> {
   final FileHub hub;
   final String dataId;

   SaveParseFileTask(FileHub hub, String dataId) {
      this.hub = hub;
      this.dataId = dataId;
   }

   @Override
   public Void apply(ParseFile parseFile) throws ModelException {
      hub.saveRemote(dataId, parseFile);
      return null;
   }
}
