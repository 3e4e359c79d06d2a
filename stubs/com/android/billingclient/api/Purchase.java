// Stand-in for the Play Billing library (not served here): a purchase, made only by a test through BillingClient.setTestPurchasedSkus.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String sku;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    Purchase(String sku) { this.sku = sku; }

    /**
     * Always purchased and acknowledged here; real purchases may be pending or unacknowledged.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public List<String> getSkus() { return Collections.singletonList(sku); }
    public boolean isAcknowledged() { return true; }
    public String getPurchaseToken() { return "test-token-" + sku; }
}
