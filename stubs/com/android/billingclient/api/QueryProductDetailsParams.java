/* Stand-in for Google Play Billing: the products whose details are asked for. */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {

    List<Product> products;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> products) {
        this.products = products;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }

    /** One product id; every product here is in-app. */
    public static final class Product {

        String productId;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Product setProductType(String productType) {
            return this;
        }

        public Product build() {
            return this;
        }
    }
}
