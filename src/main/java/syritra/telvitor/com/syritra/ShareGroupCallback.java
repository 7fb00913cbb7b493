package syritra.telvitor.com.syritra;

import androidx.appcompat.app.n;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class ShareGroupCallback implements ErrorCallback {

    final ShareDialogClickListener owner;
    final CancelToken group;
    final n dialog;

    ShareGroupCallback(ShareDialogClickListener owner, CancelToken group,
                              n dialog) {
        this.owner = owner;
        this.group = group;
        this.dialog = dialog;
    }

    @Override
    public void onDone(ModelException error) {
        // Logging and the adapter update happen even when cancelled, and the update is skipped
        // whenever i() returns null.
        Analytics.logGroupShared(group.isCancelled());
        if (owner.overview.i() != null)
            owner.overview.groupAdapter.update();

        // A cancelled token ends here, so no dismissal, error or invite dialog follows.
        if (group.isCancelled()) {
            return;
        }

        dialog.dismiss();

        // On failure the mapped error is shown instead of the invite link.
        if (error != null) {
            ExceptionMapper.toAppException(error).show(owner.overview.i());
            return;
        }

        String url = GroupLinks.getInviteLink(owner.overview.i(), owner.overview.group);

        n.a_2 builder =
                new n.a_2(owner.overview.i());
        builder.b(owner.overview.a(R.string.alert_group_shared_title));
        // The invite link sits after a blank line below the shared text.
        builder.a(owner.overview.a(R.string.alert_group_shared_text) + "\n\n"
                + url);
        builder.b(owner.overview.a(R.string.button_invite),
                new ConfirmClickListener(this));
        builder.a(owner.overview.a(R.string.button_ok), null);
        builder.c();
    }
}
