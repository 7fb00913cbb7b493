package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing client (2.x/3.x API shape): the Play Store's billing service isn't
 * here, so this client answers unpaid. It connects, lists the in-app products of PRODUCT_PRICES,
 * holds no purchase, and a purchase flow ends at once with BILLING_UNAVAILABLE. Only a test's own
 * call to givePurchaseForTest gives it a purchase; the app never calls that. Listeners are called on
 * the caller's thread.
 */
public class BillingClient {

    /**
     * The in-app products this stand-in sells, with their prices: its own settings.
     */
    private static final Map<String, String> PRODUCT_PRICES = Collections.singletonMap("unlimited", "$2.99");

    private static final int PURCHASED = 1;

    /**
     * Purchases of every client in this process, as the Play Store keeps them per user. Empty
     * unless a test gave one.
     */
    private static final List<Purchase> purchases = new ArrayList<>();

    /**
     * Every client built since the last reset, to tell of a purchase given by a test.
     */
    private static final List<BillingClient> clients = new ArrayList<>();

    private static int purchaseCount = 0;

    private final PurchasesUpdatedListener listener;

    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is not used here; Play Billing binds to its service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the user now owns the in-app product sku, purchased and not yet
     * acknowledged, as after a purchase flow in the Play Store; each connected client's
     * PurchasesUpdatedListener hears of it.
     */
    public static void givePurchaseForTest(String sku) {
        Purchase purchase;
        List<BillingClient> connected = new ArrayList<>();
        synchronized (purchases) {
            purchaseCount++;
            purchase = new Purchase(sku, "purchase-token-" + purchaseCount, PURCHASED, false);
            purchases.add(purchase);
            for (BillingClient client : clients) {
                if (client.ready && client.listener != null) {
                    connected.add(client);
                }
            }
        }
        for (BillingClient client : connected) {
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase));
        }
    }

    /**
     * For tests only: forgets every purchase and client, as on a fresh install of a user who never
     * paid.
     */
    public static void resetForTest() {
        synchronized (purchases) {
            purchases.clear();
            clients.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * A client that isn't connected answers SERVICE_DISCONNECTED with no list.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready || !"inapp".equals(skuType)) {
            return new Purchase.PurchasesResult(null);
        }
        synchronized (purchases) {
            return new Purchase.PurchasesResult(new ArrayList<>(purchases));
        }
    }

    /**
     * Lists the asked-for products that PRODUCT_PRICES holds; unknown ones are left out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        if ("inapp".equals(params.type)) {
            for (String sku : params.skus) {
                if (PRODUCT_PRICES.containsKey(sku)) {
                    details.add(new SkuDetails(sku, PRODUCT_PRICES.get(sku)));
                }
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * There is no Play Store here to pay in, so the flow ends without a purchase and the listener
     * hears of none.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "Billing is unavailable on this device: " + params.skuDetails.getSku() + " cannot be bought");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            responseListener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED,
                "No purchase with token " + params.purchaseToken);
        synchronized (purchases) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchases.set(i, new Purchase(purchase.getSku(), purchase.getPurchaseToken(),
                            purchase.getPurchaseState(), true));
                    result = new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result);
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected; call startConnection first");
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Only returns the builder; Play Billing's build throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener set; Play Billing's builder throws in that case.
         */
        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            synchronized (purchases) {
                clients.add(client);
            }
            return client;
        }
    }
}
