/*
 * Stand-in for Google Play Billing: the account holds in-app products only, so the type selects
 * them all.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
