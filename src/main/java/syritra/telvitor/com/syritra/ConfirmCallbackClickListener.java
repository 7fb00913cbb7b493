/*
 * Adapts a Dialogs.ConfirmCallback to an Android dialog button listener: whichever button it is
 * set on, a click runs onConfirm and ignores both the dialog and which button was pressed.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;

/**
 * Dialog button handler that forwards to a confirm callback.
 */
final class ConfirmCallbackClickListener implements android.content.DialogInterface.OnClickListener {
    private final Dialogs.ConfirmCallback callback;

    ConfirmCallbackClickListener(Dialogs.ConfirmCallback callback) {

        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null callback is allowed; the click then does nothing here.
        if (callback != null) {
            callback.onConfirm();
        }
    }
}
