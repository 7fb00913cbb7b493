/*
 * Logs whether a price fetch succeeded and passes the outcome on to an ErrorCallback.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ResultCallback;

class PriceFetchCallback implements ResultCallback<Void> {

    final BillingManager billingService;
    final ErrorCallback callback;

    PriceFetchCallback(BillingManager billingService, ErrorCallback callback) {
        this.billingService = billingService;
        this.callback = callback;
    }

    @Override
    public void onResult(Void result, ModelException error) {
        if ( error == null ) {
            Log.d("BillingService", "Fetched price");
        } else {
            Log.d("BillingService", "Failed to fetch price", error);
        }
        // The error is forwarded on success too, as null, so the callback runs once per result
        // either way.
        callback.onError(error);
    }
}
