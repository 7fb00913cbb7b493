/*
 * Builds the shareable invite link for a group by appending the code from CodeConfig.generateCode
 * to a fixed "/j/" path.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import com.telvitor.groupmodel.Group;

/**
 * Links that open the app on a group; RootActivity joins the group of a "/j/<code>" link.
 */
final class GroupLinks {

    private GroupLinks() {
    }

    static String getInviteLink(Context context, Group group) {
        return "http://invite.example/j/" + CodeConfig.generateCode(context, group);
    }
}
