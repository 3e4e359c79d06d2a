// Stand-in for the Play Billing library (not served here): a product's details; the stand-in store offers none.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String price;

    SkuDetails(String price) { this.price = price; }

    public String getPrice() { return price; }
}
