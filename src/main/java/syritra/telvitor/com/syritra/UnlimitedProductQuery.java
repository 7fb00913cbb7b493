/*
 * Chain step that requests details of the single in-app product "unlimited" through the owning
 * BillingManager's billingClient and hands the reply, with the chain callback, to
 * UnlimitedPriceListener.
 */
package syritra.telvitor.com.syritra;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;
import com.telvitor.groupmodel.Chain;

import java.util.Collections;

class UnlimitedProductQuery extends Chain.BlockingStep<Void, BillingClient> {
    final BillingManager owner;

    UnlimitedProductQuery(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public void applyAsync(BillingClient parameter, Chain.BlockingStep.Callback<Void> callback) {
        SkuDetailsParams.Builder query = SkuDetailsParams.newBuilder();
        query.setSkusList(Collections.singletonList("unlimited"));
        query.setType("inapp");
        // The step finishes only when the listener calls the callback.
        owner.billingClient.querySkuDetailsAsync(query.build(), new UnlimitedPriceListener(this, callback));
    }
}
