/*
 * Confirm-dialog callback for the overview screen; on confirm it calls GroupsCenter.removeGroup
 * and does no other cleanup here.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.GroupsCenter;

class RemoveGroupCallback implements Dialogs.ConfirmCallback {
	RemoveGroupCallback(OverviewFragment parent) {
		this.parent = parent;
	}

	final OverviewFragment parent;

	@Override
	public void onConfirm() {
		// Removes whatever group the parent holds when the user confirms, not at construction.
		GroupsCenter.getInstance().removeGroup(parent.group);
	}
}
