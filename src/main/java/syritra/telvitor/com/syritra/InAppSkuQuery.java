/*
 * A Chain step that, given a BillingClient, requests details for the in-app product with the id
 * unlimited; the step completes only when that asynchronous query answers.
 */
package syritra.telvitor.com.syritra;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.telvitor.groupmodel.Chain;

import java.util.Collections;

class InAppSkuQuery extends Chain.BlockingStep<SkuDetails, BillingClient> {
    final BillingManager service;

    InAppSkuQuery(BillingManager billingManager) {
        service = billingManager;
    }

    @Override
    public void applyAsync(BillingClient billingClient,
                           Chain.BlockingStep.Callback<SkuDetails> callback) {
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setType("inapp");
        params.setSkusList(Collections.singletonList("unlimited"));
        SkuDetailsParams skuDetailsParams = params.build();
        // The result reaches the step callback through SkuDetailsListener.
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsListener(this, callback));
    }
}
