package syritra.telvitor.com.syritra;

/**
 * Confirming saves the editing context of the host's host.
 */
class ReloadActionCallback
        implements Dialogs.ConfirmCallback {

    final DeleteButtonItem host;

    ReloadActionCallback(DeleteButtonItem host) {
        this.host = host;
    }

    @Override
    public void onConfirm() {
        host.host.getEditingContext().save();
    }
}
