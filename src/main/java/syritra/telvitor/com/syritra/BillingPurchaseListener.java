package syritra.telvitor.com.syritra;

import com.android.billingclient.api.C;
import com.android.billingclient.api.E;
import com.android.billingclient.api.G;

import java.util.List;

/**
 * Hands the purchase list to BillingManager. The first argument is not passed on.
 */
class BillingPurchaseListener implements G {
    final BillingManager owner;

    BillingPurchaseListener(BillingManager billingManager) {
        this.owner = billingManager;
    }

    @Override
    public void a(C purchaseResult, List<E> purchases) {
        BillingManager.access$2500(this.owner, purchases);
    }
}
