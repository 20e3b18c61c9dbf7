/* Stand-in for Google Play Billing: a purchase of one or more products, as the account holds it. */
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String purchaseToken;
    private final int purchaseState;
    private final List<String> products;
    private boolean acknowledged;

    /**
     * Unlike Play Billing, which builds a Purchase from JSON and a signature, this stub sets the
     * fields directly.
     */
    public Purchase(String purchaseToken, int purchaseState, String... products) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.products = Arrays.asList(products);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }
}
