/*
 * Acknowledges one purchase as a step of a Chain. applyAsync takes the BillingClient handed to the
 * step, builds acknowledge parameters from the stored purchase's token, and passes the step's
 * callback to a PurchaseAcknowledgeListener, which reports the outcome.
 */
package syritra.telvitor.com.syritra;

class BillingQueryTask extends com.telvitor.groupmodel.Chain.BlockingStep<Void, com.android.billingclient.api.BillingClient> {

    final BillingManager owner;

    final com.android.billingclient.api.Purchase billingClient;

    BillingQueryTask(BillingManager owner, com.android.billingclient.api.Purchase billingClient) {
        this.owner = owner;
        this.billingClient = billingClient;
    }

    @Override
    public void applyAsync(com.android.billingclient.api.BillingClient billingClient,
                           com.telvitor.groupmodel.Chain.BlockingStep.Callback<Void> input) {
        com.android.billingclient.api.AcknowledgePurchaseParams.Builder builder = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(this.billingClient.getPurchaseToken());
        // The parameter billingClient hides the field of the same name. On the line above,
        // this.billingClient is the Purchase; here the name means the client.
        billingClient.acknowledgePurchase(builder.build(), new PurchaseAcknowledgeListener(this, input));
    }
}
