/*
 * A blocking chain step that starts the billing client's connection. It hands the step callback
 * and the client to a BillingStartListener built with this step. The latch and the done flag are
 * package-visible fields.
 */
package syritra.telvitor.com.syritra;

import com.android.billingclient.api.BillingClient;
import com.telvitor.groupmodel.Chain;

import java.util.concurrent.CountDownLatch;

class PurchaseQueryListener extends Chain.BlockingStep<BillingClient, BillingClient> {
    final CountDownLatch latch;
    boolean done = false;
    final BillingManager owner;

    PurchaseQueryListener(BillingManager billingManager, CountDownLatch countDownLatch) {
        this.owner = billingManager;
        this.latch = countDownLatch;
    }

    @Override
    public void applyAsync(BillingClient client, Chain.BlockingStep.Callback<BillingClient> callback) {
        client.startConnection(new BillingStartListener(this, callback, client));
    }
}
