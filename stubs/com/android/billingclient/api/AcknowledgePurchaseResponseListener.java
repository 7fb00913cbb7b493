package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing listener of BillingClient.acknowledgePurchase.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
