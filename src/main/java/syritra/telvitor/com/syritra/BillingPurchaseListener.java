/*
 * Passes every purchase update from the billing client to the owning billing manager's
 * acknowledgePurchases. The billing result is not read, so the purchase list goes on whatever code
 * it carries.
 */
package syritra.telvitor.com.syritra;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class BillingPurchaseListener implements PurchasesUpdatedListener {
    final BillingManager owner;

    BillingPurchaseListener(BillingManager billingManager) {
        this.owner = billingManager;
    }

    @Override
    public void onPurchasesUpdated(BillingResult purchaseResult, List<Purchase> purchases) {
        this.owner.acknowledgePurchases(purchases);
    }
}
