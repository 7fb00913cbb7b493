package com.telvitor.groupmodel;

import android.util.Log;

final class RequestGroupIdStep implements Chain.Step<CloudGateway.GroupCodes, Void> {
   final Group.CreateMode mode;
   final String groupId;

   RequestGroupIdStep(Group.CreateMode mode, String groupId) {
      this.mode = mode;
      this.groupId = groupId;
   }

   @Override
   public CloudGateway.GroupCodes apply(Void nothing) throws ModelException {

      CloudGateway.GroupCodes result = null;
      Log.v("GroupModel", "Creation starts step 1");

      // Join uses the given groupId and CreateOnline asks the server for a new group. Any other
      // mode yields null codes.
      if (mode == Group.CreateMode.Join)
         result = CloudGateway.getInstance().joinGroup(groupId);
      else if (mode == Group.CreateMode.CreateOnline)
         result = CloudGateway.getInstance().createGroup();

      return result;
   }
}
