// Stand-in for the Play Billing client (not served here): connects at once, offers no products and reports no purchases;
// only a test's own call to setTestPurchasedSkus makes items count as purchased. Callbacks arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class BillingClient {
    private static final Set<String> testPurchasedSkus = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Test hook: the given product ids count as purchased from now on (no arguments: none). */
    public static void setTestPurchasedSkus(String... skus) {
        testPurchasedSkus.clear();
        Collections.addAll(testPurchasedSkus, skus);
    }

    private BillingClient() {}

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        /** No purchase flow completes here, so the listener is never called. */
        public Builder setListener(PurchasesUpdatedListener listener) { return this; }
        public Builder enablePendingPurchases() { return this; }
        /**
         * No listener check here; the real builder throws when none was set.
         */
        public BillingClient build() { return new BillingClient(); }
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() { return ready; }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>()));
    }

    /**
     * skuType is ignored: every test SKU comes back, whatever type is asked for.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (testPurchasedSkus) {
            for (String sku : testPurchasedSkus) purchases.add(new Purchase(sku));
        }
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** No store here, so the purchase flow is unavailable. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
