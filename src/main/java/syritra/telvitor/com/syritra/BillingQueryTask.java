package syritra.telvitor.com.syritra;

/**
 * Chain step that builds a request from the field billingClient and runs it on the client passed
 * in. The result reaches the chain callback through PurchaseAcknowledgeListener.
 */
class BillingQueryTask extends com.telvitor.groupmodel.Chain.BlockingStep<Void, com.android.billingclient.api.g_2> {

    final BillingManager owner;

    final com.android.billingclient.api.E billingClient;

    BillingQueryTask(BillingManager owner, com.android.billingclient.api.E billingClient) {
        this.owner = owner;
        this.billingClient = billingClient;
    }

    @Override
    public void applyAsync(com.android.billingclient.api.g_2 billingClient,
                           com.telvitor.groupmodel.Chain.BlockingStep.Callback<Void> input) {
        // The parameter shadows the field. The field supplies the request value, and the parameter
        // performs the call.
        com.android.billingclient.api.b_2.a_2 builder = com.android.billingclient.api.b_2.c();
        builder.a(this.billingClient.c());
        billingClient.a(builder.a(), new PurchaseAcknowledgeListener(this, input));
    }
}
