/*
 * Handles the billing library's product-details reply. On response code 0 it stores the price of
 * the product with id "unlimited" under "price.unlimited" in the preferences reached through the
 * owner's owner. It then completes the blocking chain step, with a network-failure error for any
 * other response code.
 */
package syritra.telvitor.com.syritra;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ModelException;

import java.util.List;

class UnlimitedPriceListener implements SkuDetailsResponseListener {

    final UnlimitedProductQuery owner;
    final Chain.BlockingStep.Callback callback;

    UnlimitedPriceListener(UnlimitedProductQuery owner,
                                  Chain.BlockingStep.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
        boolean success = result.getResponseCode() == 0;
        if (success) {
            // Only a matching product is written; if none matches, the stored price keeps its
            // previous value.
            for (SkuDetails detail : details) {
                if (detail.getSku().equals("unlimited")) {
                    owner.owner.prefs.edit()
                            .putString("price.unlimited", detail.getPrice()).apply();
                }
            }
        }
        // The step is completed on both paths, so the chain goes on after this reply whether or
        // not the query succeeded.
        callback.onComplete(null, success ? null : ModelException.networkFailure());
    }
}
