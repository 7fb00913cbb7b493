package syritra.telvitor.com.syritra;

import android.content.DialogInterface;

import androidx.appcompat.app.n;

import com.telvitor.groupmodel.CancelToken;

class ShareDialogClickListener implements DialogInterface.OnClickListener {

    final OverviewFragment overview;

    ShareDialogClickListener(OverviewFragment overview) {
        this.overview = overview;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        n.a_2 builder = new n.a_2(overview.i());
        // The same token goes to the dismiss listener and to ShareGroupCallback, which stops once
        // it is cancelled.
        builder.b(R.string.sharing_online);
        builder.c(R.layout.view_waiting_dialog);
        final n dialog = builder.a();
        final CancelToken group = new CancelToken();
        dialog.setOnDismissListener(new DismissCallback(this, group));
        dialog.show();

        // The dialog is shown first so the callback can dismiss it.
        overview.group.convert(new ShareGroupCallback(this, group, dialog));
    }
}
