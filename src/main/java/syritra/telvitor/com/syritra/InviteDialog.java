/*
 * Wraps a non-cancelable dialog built from the invite layout. Its contents are filled in by
 * InviteDialogShowListener once it is shown, and show() records an analytics event before
 * displaying it.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import com.telvitor.groupmodel.Group;

public class InviteDialog {
    final androidx.appcompat.app.AlertDialog dialog;

    public InviteDialog(Context context, Group group) {

        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setView(R.layout.view_invite);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setOnShowListener(new InviteDialogShowListener(this, context, group));
    }

    public void show() {
        Analytics.trackInviteShown();
        dialog.show();
    }
}
