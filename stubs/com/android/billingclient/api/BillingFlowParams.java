/*
 * Stand-in for Google Play Billing: what a purchase sheet sells; the sheet here never takes
 * payment.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> params) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public static final class ProductDetailsParams {

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails details) {
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
