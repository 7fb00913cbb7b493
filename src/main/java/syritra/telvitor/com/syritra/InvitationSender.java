/*
 * Builds an invitation subject and text for a group and hands them to the system share chooser.
 * share logs the attempt and resolves the group name. It fills the invitation template through
 * buildInviteText and replacePlaceholder, then starts a chooser for a plain-text send intent. On
 * API 22 and newer, the chooser also reports the chosen target to InvitationBroadcastReceiver
 * through a pending intent.
 */
package syritra.telvitor.com.syritra;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telvitor.groupmodel.Group;

public class InvitationSender
{

	private final Context context;

	private final Group group;

	InvitationSender(Context context, Group group)
	{
		this.context = context;
		this.group = group;
	}

	/**
	 * Each placeholder is itself a string resource, and every occurrence of it is replaced.
	 * Substitution runs in this order, so placeholder text that appears inside an earlier inserted
	 * value is also replaced.
	 */
	private String buildInviteText(Context context, Group group)
	{
		String invitationCode = CodeConfig.generateCode(context, group);
		String invitationUrl = GroupLinks.getInviteLink(context, group);
		String inviteText = context.getString(R.string.invitation_text);
		inviteText = replacePlaceholder(context, inviteText, R.string.placeholder_group_name, groupName(context, group));
		inviteText = replacePlaceholder(context, inviteText, R.string.placeholder_app_name, context.getString(R.string.app_name));
		inviteText = replacePlaceholder(context, inviteText, R.string.placeholder_group_url, invitationUrl);
		inviteText = replacePlaceholder(context, inviteText, R.string.placeholder_download_url, "http://invite.example/d");
		inviteText = replacePlaceholder(context, inviteText, R.string.placeholder_code, invitationCode);
		inviteText = replacePlaceholder(context, inviteText, R.string.placeholder_linebreak, "\n");
		return inviteText;
	}

	public void share()
	{
		// Log send attempt in course of analytics.
		Analytics.logShare();

		String groupName = groupName(context, group);
		// The group name is passed as the format argument of the subject resource.
		String subject = context.getString(R.string.invitation_subject, groupName);
		String text = buildInviteText(context, group);

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);

		Intent chooserIntent;
		String chooserTitle = context.getString(R.string.button_invite);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			Intent receiverIntent = new Intent(context, InvitationBroadcastReceiver.class);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across shares. It is
			// mutable so that the chooser can add the chosen target, and from API 31 one of the
			// two mutability flags is required.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			// The chooser sends the pending intent's broadcast once the user picks a target.
			chooserIntent = Intent.createChooser(sendIntent, chooserTitle, pendingIntent.getIntentSender());
		}
		else
		{
			// Before API 22 the chooser takes no callback, so the chosen target is not reported.
			chooserIntent = Intent.createChooser(sendIntent, chooserTitle);
		}

		context.startActivity(chooserIntent);
	}

	private String replacePlaceholder(Context context, String message, int resId, String newValue)
	{
		String placeholder = context.getString(resId);
		return message.replace(placeholder, newValue);
	}

	/**
	 * Both the subject and the text use this, so they show the same fallback name.
	 */
	private String groupName(Context context, Group group)
	{
		GroupInfo groupInfo = ModelUtilities.getGroupInfo(group);
		String name = groupInfo != null ? groupInfo.getName() : null;
		// Don't specify null or empty group name
		if (name == null || name.length() == 0)
		{
			name = context.getString(R.string.unnamed_group);
		}
		return name;
	}
}
