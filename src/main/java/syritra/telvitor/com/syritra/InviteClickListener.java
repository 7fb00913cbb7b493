/*
 * On click, dismisses the invite dialog first and then shares an invitation for the owning
 * listener's context and group.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;
import android.view.View;

class InviteClickListener implements View.OnClickListener
{
	final InviteDialogShowListener owner;

	final DialogInterface dialog;

	InviteClickListener(
			InviteDialogShowListener inviteDialogShowListener, DialogInterface dialogInterface)
	{
		owner = inviteDialogShowListener;
		dialog = dialogInterface;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
		new InvitationSender(owner.context, owner.group).share();
	}
}
