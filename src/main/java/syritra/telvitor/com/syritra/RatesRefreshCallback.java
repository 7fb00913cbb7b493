/*
 * Completes a currency-rate refresh started by CurrencyFragment. It keeps the refresh indicator
 * visible for at least 1250 ms from startTime, handing a delayed hide to StopRefreshingRunnable on
 * the main looper. It then either saves the center's rates into the group's info through
 * CurrencySaveCallback or shows a no-network error.
 */
package syritra.telvitor.com.syritra;

import android.os.Handler;
import android.os.Looper;

import com.telvitor.groupmodel.ModelException;

import common.android.base.util.TimeoutCallback;

import java.util.Date;

/**
 * Finishes a currency-rate refresh. It hides the refresh indicator, and on success it stores the
 * fetched rates in the group.
 */
class RatesRefreshCallback extends TimeoutCallback<ModelException> {

    final CurrencyFragment fragment;

    // the time at which the refresh was initiated
    final Date startTime;

    // the currency center that provides the fetched rates
    final CurrencyCenter currencyRates;

    RatesRefreshCallback(CurrencyFragment fragment, Date startTime, CurrencyCenter currencyRates) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.currencyRates = currencyRates;
    }

    @Override
    public void onResult(boolean cancelled, ModelException e) {
        // Ensure that the refresh indicator has been shown for at least
        // 1250ms to indicate that something is happening.
        long timeElapsed = new Date().getTime() - this.startTime.getTime();
        if (1250L > timeElapsed) {
            // If the result arrives after 400 ms, the indicator is hidden on the main thread 850
            // ms later.
            new Handler(Looper.getMainLooper()).postDelayed(new StopRefreshingRunnable(this), 1250L - timeElapsed);
        } else {
            this.fragment.setRefreshing(false);
        }

        // set new currency rates in group
        if (!cancelled && e == null) {
            GroupInfo info = ModelUtilities.getGroupInfo(this.fragment.group);
            if (info != null) {
                info.setCurrencyRates(this.currencyRates.getRates());
                // Rates are stored only when the group has info. Otherwise the fetched rates are
                // not kept.
                this.fragment.group.saveObject(info, new CurrencySaveCallback(this));
            }
        } else {
            // Every cancelled or failed fetch is shown as a no-network error, whatever the
            // exception.
            this.fragment.showError(AppException.noNetworkConnection());
        }
    }

    @Override
    public long getTimeout() {
        // Timeout handed to TimeoutCallback for this refresh.
        return 6000L;
    }
}
