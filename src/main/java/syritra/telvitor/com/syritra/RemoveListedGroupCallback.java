/*
 * Confirmation callback holding the drawer group captured when the dialog opened; confirming
 * removes exactly that group, even if the list has changed since.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

class RemoveListedGroupCallback implements Dialogs.ConfirmCallback {

    final RemoveGroupClickListener owner;
    final Group group;

    RemoveListedGroupCallback(RemoveGroupClickListener owner, Group group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void onConfirm() {
        // Confirming removes the bound group through GroupsCenter.
        GroupsCenter.getInstance().removeGroup(group);
    }
}
