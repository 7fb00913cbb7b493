package syritra.telvitor.com.syritra;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.g_2;
import com.telvitor.groupmodel.StepChain;

import java.util.Collections;

class UnlimitedProductQuery extends StepChain.BlockingStep<Void, g_2> {
    final BillingManager owner;

    UnlimitedProductQuery(BillingManager owner) {
        this.owner = owner;
    }

    /**
     * Requests details for the single in-app SKU "unlimited"; the listener is handed the step
     * callback, so completing the step is left to it.
     */
    @Override
    public void applyAsync(g_2 parameter, StepChain.BlockingStep.Callback<Void> callback) {
        SkuDetailsParams.Builder query = SkuDetailsParams.newBuilder();
        query.setSkusList(Collections.singletonList("unlimited"));
        query.setType("inapp");
        owner.billingClient.a(query.build(), new UnlimitedPriceListener(this, callback));
    }
}
