/*
 * Forwards the tapped item's index to the dialog fragment's listener. The listener is read at
 * click time, so one set after the dialog was built still receives it; with none set, the tap is
 * ignored.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;

class OptionClickListener implements DialogInterface.OnClickListener {
    final OptionsDialogFragment dialog;

    OptionClickListener(OptionsDialogFragment optionsDialogFragment) {
        this.dialog = optionsDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onSelect(i);
        }
    }
}
