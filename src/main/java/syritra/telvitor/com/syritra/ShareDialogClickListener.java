/*
 * On a dialog button click, shows a waiting dialog and starts converting the overview's group. One
 * CancelToken is shared by the dismiss callback and by ShareGroupCallback, which receives the
 * result and closes the dialog.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.telvitor.groupmodel.CancelToken;

class ShareDialogClickListener implements DialogInterface.OnClickListener {

    final OverviewFragment overview;

    ShareDialogClickListener(OverviewFragment overview) {
        this.overview = overview;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(overview.getActivity());
        builder.setTitle(R.string.sharing_online);
        builder.setView(R.layout.view_waiting_dialog);
        final AlertDialog dialog = builder.create();
        final CancelToken token = new CancelToken();
        // The listener is set before show(), so any dismissal of the waiting dialog reaches
        // DismissCallback with the token.
        dialog.setOnDismissListener(new DismissCallback(this, token));
        dialog.show();

        overview.group.convert(new ShareGroupCallback(this, token, dialog));
    }
}
