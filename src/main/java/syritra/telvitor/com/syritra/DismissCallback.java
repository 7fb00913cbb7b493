/*
 * Cancels the captured token whenever the dialog is dismissed, however it was closed. The owning
 * listener is held but not read here.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;

import com.telvitor.groupmodel.CancelToken;

class DismissCallback implements DialogInterface.OnDismissListener {
    final ShareDialogClickListener owner;
    final CancelToken cancelToken;

    DismissCallback(ShareDialogClickListener listener, CancelToken cancelToken) {
        this.owner = listener;
        this.cancelToken = cancelToken;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.cancelToken.cancel();
    }
}
