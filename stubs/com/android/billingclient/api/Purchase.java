package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for a Play Billing purchase, as the billing stand-in (BillingClient) keeps it.
 */
public final class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String sku, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * 1 is purchased.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Stand-in for the answer to BillingClient.queryPurchases: null list when the client isn't
     * connected.
     */
    public static final class PurchasesResult {
        /**
         * Holds only the list; Play Billing's result also carries a response code and its
         * BillingResult.
         */
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
