package com.telvitor.groupmodel;

import android.util.Log;

final class RequestGroupIdStep implements Chain.Step<CloudGateway.GroupCodes, Void> {
   final Group.CreateMode mode;
   final String code;

   RequestGroupIdStep(Group.CreateMode mode, String code) {
      this.mode = mode;
      this.code = code;
   }

   @Override
   public CloudGateway.GroupCodes apply(Void nothing) throws ModelException {

      CloudGateway.GroupCodes result = null;
      Log.v("GroupModel", "Creation starts step 1");

      // Join uses the given code and CreateOnline asks the server for a new group. Any other
      // mode yields null codes.
      if (mode == Group.CreateMode.Join)
         result = CloudGateway.getInstance().joinGroup(code);
      else if (mode == Group.CreateMode.CreateOnline)
         result = CloudGateway.getInstance().createGroup();

      return result;
   }
}
