/*
 * Turns the result of a Parse cloud call for currency rates into inverted double rates, stores
 * them on the shared CurrencyCenter and writes them to its rate cache. It then reports the outcome
 * to the optional ErrorCallback: null on success, or the ModelException from a network or write
 * failure.
 */
package syritra.telvitor.com.syritra;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class CurrencyRatesCallback implements FunctionCallback<Map<String, Number>> {

    final CurrencyCenter center;
    final ErrorCallback callback;

    CurrencyRatesCallback(CurrencyCenter center, ErrorCallback callback) {
        this.center = center;
        this.callback = callback;
    }

    @Override
    public void done(Map<String, Number> rates, ParseException e) {
        try {
            // A Parse error is rethrown as a ModelException so the single catch below handles it.
            if(e != null) {
                throw ModelException.networkFailure(e);
            }
            HashMap<String, Double> doubleRates = new HashMap<>();
            for(Map.Entry<String, Number> entry : rates.entrySet()) {
                // Each received value is inverted, so a received 4 is stored as 0.25.
                double rate = 1 / entry.getValue().doubleValue();
                doubleRates.put(entry.getKey(), rate);
            }
            // The in-memory rates are replaced before the cache write, so they stay updated even
            // if saving fails.
            center.rates = doubleRates;
            try {
                center.rateCache.saveRates(center.rates);
                center.rateCache.save();
            } catch(IOException ex) {
                throw ModelException.internal("Could not write currency " +
                        "rates", ex);
            }
            Log.d("CurrencyCenter", "Successfully updated currency rates");
            if(callback != null) {
                // A null error tells the caller the update succeeded.
                callback.onError(null);
            }
        } catch(ModelException ex) {
            Log.w("CurrencyCenter", "Could not update currency rates", ex);
            if(callback != null) {
                callback.onError(ex);
            }
        }
    }
}
