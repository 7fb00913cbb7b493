/*
 * A chain step that blocks until the latch opens. It then fails with a network error if the
 * billing client is not ready, and otherwise passes the same client on.
 */
package syritra.telvitor.com.syritra;

import com.android.billingclient.api.BillingClient;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ModelException;

import java.util.concurrent.CountDownLatch;

class ValidationWaitListener implements Chain.Step {
    final CountDownLatch latch;
    final BillingManager owner;

    ValidationWaitListener(BillingManager billingManager, CountDownLatch countDownLatch) {
        this.owner = billingManager;
        this.latch = countDownLatch;
    }

    @Override
    public Object apply(Object o) throws ModelException {
        // Expects the previous step's output to be a BillingClient.
        BillingClient client = (BillingClient) o;
        awaitAndCheck(client);
        return client;
    }

    public BillingClient awaitAndCheck(BillingClient client) throws ModelException {
        try {
            latch.await();
        }
        catch (InterruptedException ex) {
            throw ModelException.internal("Interrupted", ex);
        }

        if (!client.isReady())
        {
            throw ModelException.networkFailure();
        }
        return client;
    }

}
