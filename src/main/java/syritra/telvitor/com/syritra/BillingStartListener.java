/*
 * Receives the result of starting a BillingClient connection and completes a Chain step callback
 * at most once. It uses the done flag on PurchaseQueryListener so that a finished setup and a
 * disconnect cannot both report, and it releases that owner's latch when setup finishes.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

class BillingStartListener implements com.android.billingclient.api.BillingClientStateListener {

    final PurchaseQueryListener owner;

    final com.telvitor.groupmodel.Chain.BlockingStep.Callback callback;

    final com.android.billingclient.api.BillingClient client;

    BillingStartListener(PurchaseQueryListener owner,
                         com.telvitor.groupmodel.Chain.BlockingStep.Callback callback,
                         com.android.billingclient.api.BillingClient client) {
        this.owner = owner;
        this.callback = callback;
        this.client = client;
    }

    @Override
    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
        ModelException error =
                this.owner.owner.toModelException(result, "Could not start connection.");
        // The latch is counted down before the done check, so a thread waiting on owner.latch is
        // released by every setup result, even when the callback was already completed.
        this.owner.latch.countDown();
        // if the callback has not been completed yet, complete it
        if (!this.owner.done) {
            this.owner.done = true;
            // The client is passed on only when toModelException gave no error; otherwise null
            // goes with the error.
            this.callback.onComplete(error == null ? this.client : null, error);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // if the callback has not been completed yet and this method is called, the connection failed
        if (!this.owner.done) {
            this.owner.done = true;
            // A disconnect before setup has reported ends the step with a network failure and no
            // client. After that it does nothing.
            this.callback.onComplete(null, ModelException.networkFailure());
        }
    }
}
