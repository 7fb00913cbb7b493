package com.android.billingclient.api;

/**
 * Stand-in for a Play Billing product's details: its id (sku) and its price as shown to the user.
 */
public final class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
