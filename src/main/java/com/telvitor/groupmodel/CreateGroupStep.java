/*
 * Chain step that turns the group codes from the previous step into a new Group backed by the
 * given file, and publishes it through the shared holder.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.io.File;
import java.io.IOException;

final class CreateGroupStep implements Chain.Step<Group, CloudGateway.GroupCodes> {
   final CancelToken cancelToken;
   final File file;
   final GroupModelRef holder;

   CreateGroupStep(CancelToken cancelToken, File file, GroupModelRef holder) {

      this.cancelToken = cancelToken;
      this.file = file;
      this.holder = holder;
   }

   @Override
   public Group apply(CloudGateway.GroupCodes result) throws ModelException {

      // Checked before any work, so a cancelled creation stops here without building a model.
      Group.throwIfCancelled(cancelToken);
      Log.v("GroupModel", "Creation starts step 2");

      try {
         Group model = new Group(this.file, true, result);
         // Stored in the holder before returning, so the model stays reachable through it even if
         // a later step fails.
         holder.model = model;
         return model;
      } catch (IOException e) {
         // An IOException from the constructor is wrapped as an internal model error.
         throw ModelException.internal("Could not create group", e);
      }
   }
}
