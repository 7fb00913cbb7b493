package syritra.telvitor.com.syritra;

/**
 * Confirming deletes the entry of the host's editing context.
 */
class ReloadActionCallback
        implements Dialogs.ConfirmCallback {

    final DeleteButtonItem host;

    ReloadActionCallback(DeleteButtonItem host) {
        this.host = host;
    }

    @Override
    public void onConfirm() {
        host.host.getEditingContext().delete();
    }
}
