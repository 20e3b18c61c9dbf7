/*
 * Stand-in for Google Play Billing. It connects OK, lists product details for the ids in its store
 * listing, and its purchase sheet always closes unpaid (ERROR, no purchases). The signed-in
 * account's purchases start empty; queries return them and acknowledging marks them.
 * Every callback runs on the main loop.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult br, List<ProductDetails> list);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult br, List<Purchase> purchases);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult br);
    }

    /** The store listing: product id -> formatted price. */
    private static final Map<String, String> LISTING =
        Map.of("remove_ads", "$2.99", "coins_500", "$0.99");

    /** The signed-in account's purchases. */
    public static final List<Purchase> ACCOUNT = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;

    private BillingClient() {
    }

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public void startConnection(BillingClientStateListener l) {
        // Play Billing may also call onBillingServiceDisconnected later; this stub never does.
        main.post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Nothing stays open here. */
    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            String price = LISTING.get(p.productId);
            if (price != null) {
                list.add(new ProductDetails(p.productId, price));
            }
        }
        main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        // The product type in params is ignored, and every ACCOUNT purchase is returned.
        List<Purchase> owned = new ArrayList<>(ACCOUNT);
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    /** Opens the purchase sheet, which closes without payment. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Unlike Play Billing, no purchase screen is shown and the activity argument is unused.
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener l) {
        int code = BillingResponseCode.ERROR;
        for (Purchase p : ACCOUNT) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                p.acknowledge();
                code = BillingResponseCode.OK;
            }
        }
        BillingResult br = new BillingResult(code);
        main.post(() -> l.onAcknowledgePurchaseResponse(br));
    }
}
