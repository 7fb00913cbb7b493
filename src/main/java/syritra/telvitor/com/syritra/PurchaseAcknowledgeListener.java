/*
 * Turns the billing library's acknowledge response into the completion of a blocking chain step.
 * Any response code other than OK becomes a generic model error carrying the code and debug
 * message. The step is completed with a null result either way, and a null error marks success.
 */
package syritra.telvitor.com.syritra;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ModelException;

class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {

    final BillingQueryTask owner;
    final Chain.BlockingStep.Callback callback;

    PurchaseAcknowledgeListener(BillingQueryTask task, Chain.BlockingStep.Callback callback) {
        owner = task;
        this.callback = callback;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        ModelException error = null;
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            error = ModelException.generic(
                    "Failed to acknowledge purchase. Code: " + result.getResponseCode() + ". Message: "
                            + result.getDebugMessage());
        }
        this.callback.onComplete(null, error);
    }
}
