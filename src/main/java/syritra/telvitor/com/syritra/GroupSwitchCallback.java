package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

class GroupSwitchCallback implements Dialogs.ConfirmCallback {

    final GroupItemClickListener owner;
    final Group group;

    GroupSwitchCallback(GroupItemClickListener owner, Group group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void onConfirm() {
        // Confirming removes the bound group through GroupsCenter.
        GroupsCenter.getInstance().removeGroup(group);
    }
}
