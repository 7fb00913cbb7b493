/*
 * Receives the outcome of querying purchases: a failure is only logged under the BillingService
 * tag, and success needs no action.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class PurchaseQueryCallback implements ResultCallback<Void> {
    private final BillingManager service;

    PurchaseQueryCallback(BillingManager billingManager) {
        service = billingManager;
    }

    @Override
    public void onResult(Void unusedValue, final ModelException error) {
        if (error != null) {

            Log.d("BillingService", "Failed to query purchases", error);
        }
    }
}
