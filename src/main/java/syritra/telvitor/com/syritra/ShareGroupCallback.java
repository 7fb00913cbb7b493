/*
 * Receives the result of converting a group for sharing. It logs the share and refreshes the
 * overview footer, then, unless the token was cancelled, closes the waiting dialog. After that it
 * shows either the mapped error or a dialog with the group's invite link, whose invite button is
 * handled by ConfirmClickListener.
 */
package syritra.telvitor.com.syritra;

import androidx.appcompat.app.AlertDialog;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class ShareGroupCallback implements ErrorCallback {

    final ShareDialogClickListener owner;
    final CancelToken token;
    final AlertDialog dialog;

    ShareGroupCallback(ShareDialogClickListener owner, CancelToken token,
                              AlertDialog dialog) {
        this.owner = owner;
        this.token = token;
        this.dialog = dialog;
    }

    @Override
    public void onError(ModelException error) {
        // Logging and the footer update happen even when cancelled, and the update is skipped
        // whenever getActivity() returns null.
        Analytics.logGroupShared(token.isCancelled());
        if (owner.overview.getActivity() != null)
            owner.overview.footerRow.refresh();

        // A cancelled result stops here, so no error or link dialog is shown.
        if (token.isCancelled()) {
            return;
        }

        dialog.dismiss();

        // A null error means the conversion succeeded.
        if (error != null) {
            ExceptionMapper.toAppException(error).show(owner.overview.getActivity());
            return;
        }

        // The link is built only after a successful conversion, from the same group.
        String url = GroupLinks.getInviteLink(owner.overview.getActivity(), owner.overview.group);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(owner.overview.getActivity());
        builder.setTitle(owner.overview.getString(R.string.alert_group_shared_title));
        // The message is the shared-text string, then a blank line, then the link.
        builder.setMessage(owner.overview.getString(R.string.alert_group_shared_text) + "\n\n"
                + url);
        builder.setPositiveButton(owner.overview.getString(R.string.button_invite),
                new ConfirmClickListener(this));
        // The OK button has no listener, so it only closes the dialog.
        builder.setNegativeButton(owner.overview.getString(R.string.button_ok), null);
        builder.show();
    }
}
