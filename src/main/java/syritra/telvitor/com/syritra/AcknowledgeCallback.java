/*
 * Receives the outcome of a purchase acknowledgement and only logs it under the BillingService
 * tag; a null error counts as success.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class AcknowledgeCallback implements ResultCallback<Void> {
    private final BillingManager service;

    AcknowledgeCallback(BillingManager billingManager) {
        service = billingManager;
    }

    @Override
    public void onResult(Void unusedValue, final ModelException error) {
        // Nothing is retried or shown to the user in either case.
        if (error == null) {

            Log.d("BillingService", "Acknowledged purchase");
        } else {

            Log.d("BillingService", "Failed to acknowledge purchase", error);
        }
    }
}
