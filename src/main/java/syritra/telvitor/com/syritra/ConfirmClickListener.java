/*
 * Any dialog click shares the overview's group through an invitation sender built with the
 * overview's activity. Which button was pressed is not checked.
 */
package syritra.telvitor.com.syritra;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ShareGroupCallback owner;

    ConfirmClickListener(ShareGroupCallback callback) {

        this.owner = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new InvitationSender(owner.owner.overview.getActivity(), owner.owner.overview.group).share();
    }
}
