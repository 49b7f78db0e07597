// Stand-in for the Play Billing client (2.x API shape): Purchase.
package com.android.billingclient.api;

/**
 * Holds one purchase's fields as given; its state constants lack the library's UNSPECIFIED_STATE
 * value of 0.
 */
public final class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    private final String orderId;
    private final String developerPayload;

    Purchase(String sku, int purchaseState, String purchaseToken, String orderId, String developerPayload) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
