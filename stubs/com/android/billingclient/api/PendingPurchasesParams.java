/* Stand-in for Google Play Billing: pending one-time purchases are always allowed here. */
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}
