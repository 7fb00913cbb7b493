/*
 * Fills the invite dialog when it appears: it puts a generated code into the code view and wires
 * the invite and later buttons.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.telvitor.groupmodel.Group;

class InviteDialogShowListener implements DialogInterface.OnShowListener {
    private final InviteDialog creator;
    final Context context;
    final Group group;

    InviteDialogShowListener(InviteDialog creator, Context context, Group group) {

        this.creator = creator;
        this.context = context;
        this.group = group;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Views from the layout set on the builder are looked up here, after show, when the
        // dialog's content exists.
        TextView textView = (TextView) creator.dialog.findViewById(R.id.code);
        String code = CodeConfig.generateCode(context, group);
        textView.setText(code);
        View inviteButton = creator.dialog.findViewById(R.id.invite_invite);
        // Both listeners receive the DialogInterface passed to onShow.
        inviteButton.setOnClickListener(new InviteClickListener(this, dialog));
        creator.dialog.findViewById(R.id.invite_later)
                .setOnClickListener(new DismissClickListener(this, dialog));
    }
}
