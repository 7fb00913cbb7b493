/*
 * A synchronous Chain step that asks the BillingClient for the user's in-app purchases and hands
 * the list to the billing manager's acknowledgePurchases; it yields no value.
 */
package syritra.telvitor.com.syritra;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.telvitor.groupmodel.Chain;

import java.util.List;

class PurchaseQuery implements Chain.Step<Void, BillingClient> {
    final BillingManager service;

    PurchaseQuery(BillingManager billingManager) {
        service = billingManager;
    }

    @Override
    public Void apply(BillingClient billingClient) {

        Purchase.PurchasesResult result =
                billingClient.queryPurchases("inapp");
        List<Purchase> purchaseList = result.getPurchasesList();
        service.acknowledgePurchases(purchaseList);
        return null;
    }
}
