/* Stand-in for Google Play Billing: which purchase to acknowledge. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    String purchaseToken;

    /**
     * Unlike Play Billing, the builder is the params.
     */
    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
