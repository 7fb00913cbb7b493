package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing listener of new purchases (see BillingClient.givePurchaseForTest).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
