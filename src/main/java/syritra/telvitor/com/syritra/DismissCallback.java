package syritra.telvitor.com.syritra;

import android.content.DialogInterface;

import com.telvitor.groupmodel.CancelToken;

/**
 * However the dialog is dismissed, the token is cancelled.
 */
class DismissCallback implements DialogInterface.OnDismissListener {
    final ShareDialogClickListener owner;
    final CancelToken latch;

    DismissCallback(ShareDialogClickListener listener, CancelToken cancelToken) {
        this.owner = listener;
        this.latch = cancelToken;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.latch.cancel();
    }
}
