/*
 * Handles the result of saving group info after the currency rates were refreshed: a failure shows
 * an error on the refresh callback's fragment, and a success recalculates rates there.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class CurrencySaveCallback implements ErrorCallback {

    final RatesRefreshCallback owner;

    CurrencySaveCallback(RatesRefreshCallback callback) {
        owner = callback;
    }

    @Override
    public void onError(ModelException error) {
        // A non-null error means the save failed, so no recalculation runs.
        if (error != null) {
            owner.fragment.showError(AppException.withTitleAndMessage("Error", "Could not save group info with new currency rates"));
            return;
        }

        // Recalculates only when the fragment already holds a calculated result; otherwise there
        // is nothing to refresh.
        if (owner.fragment.calculated) {
            owner.fragment.recalculateRates();
        }
    }
}
