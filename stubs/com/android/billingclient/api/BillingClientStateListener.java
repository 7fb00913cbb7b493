package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing listener of BillingClient.startConnection.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
