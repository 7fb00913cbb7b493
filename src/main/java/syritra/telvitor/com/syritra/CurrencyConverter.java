/*
 * Converts by multiplying into the base currency and dividing out of it, so convert never needs a
 * rate between two currencies directly.
 */
package syritra.telvitor.com.syritra;

import java.util.Map;

/**
 * Converts amounts through a base currency. A rate is the value of one unit of a currency in the
 * base currency (CurrencyCenter keeps the fetched and default rates this way). A code without a
 * rate, such as the "?" of a group without a currency, counts as the base currency itself.
 */
class CurrencyConverter {

    private final Map<String, ? extends Number> rates;

    CurrencyConverter(Map<String, ? extends Number> rates) {
        this.rates = rates;
    }

    private double rate(String code) {
        // A null code also gets rate 1, so the amount passes through unchanged.
        Number rate = code != null ? rates.get(code) : null;
        return rate != null ? rate.doubleValue() : 1.0;
    }

    double toBaseCurrency(String code, double amount) {
        return amount * rate(code);
    }

    double fromBaseCurrency(String code, double amount) {
        return amount / rate(code);
    }

    /**
     * Example with USD at 0.9 and GBP at 1.15: 10 USD becomes 9 in the base, then 9 / 1.15 ≈ 7.83
     * GBP.
     */
    double convert(String from, String to, double amount) {
        return fromBaseCurrency(to, toBaseCurrency(from, amount));
    }
}
