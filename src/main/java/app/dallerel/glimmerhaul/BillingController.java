/*
 * Connects to Google Play Billing for the one-time products listed in the config, then keeps two
 * caches: product details, used for launching purchases and for pricesJson(), and a set of owned
 * product ids, used for ownedJson(). start() must run first, because every query and purchase
 * returns early or reports failure until the connection callback has set connected. Purchase
 * results come back through onPurchasesUpdated(), which acknowledges each purchase, records
 * ownership and tells the game's listener. start() and purchase() post their work to the main
 * loop, while queryOwned() and end() run on the caller's thread.
 */
package app.dallerel.glimmerhaul;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Play Billing for the configured one-time products.
 * start() and purchase() run their work on the main loop via a Handler.
 */
public final class BillingController implements PurchasesUpdatedListener {

    /** Results reported back to the game. */
    public interface Listener {
        void onOwnedUpdated(Set<String> owned);
        void onPurchaseResult(String productId, boolean success, String msg);
    }

    private final Activity act;
    private final StoreConfig cfg;
    /** Main-thread handler for setup and purchase launches. */
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The Play billing client; null until start() runs. */
    private BillingClient client;
    /**
     * Set only from the setup result and cleared on disconnect or end(); every query and purchase
     * checks it, so nothing reaches the client while this is false.
     */
    private boolean connected;
    /** productId -> details, refreshed by queryDetails(). */
    private final Map<String, ProductDetails> details = new HashMap<>();
    /** Owned product ids from the last queryOwned()/purchase sync. */
    private final Set<String> owned = new HashSet<>();
    /**
     * May stay null, in which case emit() and the owned-set notifications do nothing.
     */
    private Listener listener;

    public BillingController(Activity act, StoreConfig cfg) {
        this.act = act;
        this.cfg = cfg;
    }

    public void setListener(Listener l) {
        listener = l;
    }

    /** Creates the billing client and connects; on success loads details and owned items. */
    public void start() {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PendingPurchasesParams pp = PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build();
                    // This controller is registered as the purchases listener, so results of any
                    // purchase flow started by this client arrive in onPurchasesUpdated().
                    client = BillingClient.newBuilder(act)
                        .setListener(BillingController.this)
                        .enablePendingPurchases(pp)
                        .build();
                    client.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult br) {
                            // Only an OK setup result counts as connected; any other code leaves
                            // details and owned unfilled.
                            connected = br.getResponseCode() == BillingClient.BillingResponseCode.OK;
                            if (connected) {
                                // Details must load before purchase() can start a flow, since
                                // purchase() looks the product up in the details map.
                                queryDetails();
                                queryOwned();
                            }
                        }
                        @Override
                        public void onBillingServiceDisconnected() {
                            connected = false;
                        }
                    });
                } catch (Exception e) {
                    // billing stays off
                    connected = false;
                }
            }
        });
    }

    /**
     * Query product details for every configured product id. A failed or empty result
     * leaves details empty.
     */
    private void queryDetails() {
        // With no configured ids there is nothing to ask for, so the map keeps whatever it held
        // before.
        if (client == null || !connected || cfg.productIds.isEmpty()) {
            return;
        }
        try {
            List<QueryProductDetailsParams.Product> items = new ArrayList<>();
            for (String id : cfg.productIds) {
                items.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
            }
            QueryProductDetailsParams qp = QueryProductDetailsParams.newBuilder()
                .setProductList(items)
                .build();
            client.queryProductDetailsAsync(qp, (br, list) -> {
                // The map is cleared before the response code is checked, so a failed refresh
                // drops details that had loaded earlier.
                details.clear();
                if (br.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (ProductDetails pd : list) {
                        // Keyed by the id the store returns; configured ids missing from the
                        // catalog simply have no entry.
                        details.put(pd.getProductId(), pd);
                    }
                }
            });
        } catch (Exception e) {
            // ignore
        }
    }

    /** Restore/refresh owned products and fire onOwnedUpdated when new ones were found. */
    public void queryOwned() {
        if (client == null || !connected) {
            return;
        }
        try {
            QueryPurchasesParams qp = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
            client.queryPurchasesAsync(qp, (br, purchases) -> {
                // A failed or null result leaves owned untouched instead of clearing it, so a
                // flaky query never takes away items.
                if (br.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || purchases == null) {
                    return;
                }
                boolean changed = false;
                for (Purchase pu : purchases) {
                    // Pending purchases are skipped here and are neither acknowledged nor counted
                    // as owned.
                    if (pu.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        acknowledge(pu);
                        for (String id : pu.getProducts()) {
                            // Set.add returns false for ids already held, so the listener fires
                            // only when at least one new id shows up. For example, owned {a} plus
                            // a query returning a and b fires once with {a, b}.
                            if (owned.add(id)) {
                                changed = true;
                            }
                        }
                    }
                }
                if (changed && listener != null) {
                    // A copy is passed, so the listener cannot change the internal set.
                    listener.onOwnedUpdated(new HashSet<>(owned));
                }
            });
        } catch (Exception e) {
            // ignore
        }
    }

    /** Launch the Play purchase flow for one product. */
    public void purchase(final String productId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (client == null || !connected) {
                    // Reported at once on the main loop; no flow is started.
                    emit(productId, false, "Store unavailable");
                    return;
                }
                ProductDetails pd = details.get(productId);
                if (pd == null) {
                    // No listing or details not loaded yet.
                    queryDetails();
                    emit(productId, false, "Product not in the Play Catalog yet");
                    return;
                }
                try {
                    BillingFlowParams.ProductDetailsParams dp =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(pd)
                            .build();
                    List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                    params.add(dp);
                    BillingFlowParams flow = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(params)
                        .build();
                    BillingResult br = client.launchBillingFlow(act, flow);
                    // OK only means the flow opened. The real outcome arrives later in
                    // onPurchasesUpdated().
                    if (br.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        emit(productId, false, "Purchase could not start");
                    }
                } catch (Exception e) {
                    emit(productId, false, "Purchase could not start");
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult br, List<Purchase> purchases) {
        int code = br.getResponseCode();
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // No failure message is sent for a cancel, so the game gets no onPurchaseResult for
            // it.
            return; // user cancelled: nothing is reported
        }
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase pu : purchases) {
                // A still-pending purchase is skipped without any message.
                if (pu.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                acknowledge(pu);
                for (String id : pu.getProducts()) {
                    owned.add(id);
                    // A success is emitted for each product id in the purchase, after that id has
                    // been added to owned.
                    emit(id, true, "ok");
                }
            }
            if (listener != null) {
                // Sent after every OK result, even if nothing was added, unlike queryOwned() which
                // sends only on change.
                listener.onOwnedUpdated(new HashSet<>(owned));
            }
            return;
        }
        // Any other code, or OK with a null list, ends here with a null productId, because the
        // result does not say which product failed.
        emit(null, false, "Purchase did not complete");
    }

    /** Acknowledge a purchase that is not yet acknowledged. */
    private void acknowledge(Purchase pu) {
        // Both queryOwned() and onPurchasesUpdated() call this, so a purchase already acknowledged
        // is skipped rather than sent again.
        if (pu.isAcknowledged() || client == null) {
            return;
        }
        try {
            AcknowledgePurchaseParams ap = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(pu.getPurchaseToken())
                .build();
            // The acknowledge result is ignored; a purchase left unacknowledged is retried when it
            // shows up again in queryOwned().
            client.acknowledgePurchase(ap, br -> { /* best-effort */ });
        } catch (Exception e) {
            // best-effort
        }
    }

    /** JSON price map {productId: "formatted price"}. */
    public String pricesJson() {
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<String, ProductDetails> e : details.entrySet()) {
                ProductDetails pd = e.getValue();
                String price = "";
                // Products with no one-time offer map to an empty string, so every loaded id
                // appears as a key. An empty details map gives "{}".
                if (pd.getOneTimePurchaseOfferDetails() != null) {
                    price = pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
                }
                o.put(e.getKey(), price);
            }
        } catch (Exception e) {
            // ignore
        }
        return o.toString();
    }

    /** JSON array of owned product ids. */
    public String ownedJson() {
        JSONArray a = new JSONArray();
        // The order follows the HashSet iteration order, so callers should not rely on the ids
        // being sorted.
        for (String id : owned) {
            a.put(id);
        }
        return a.toString();
    }

    private void emit(String productId, boolean success, String msg) {
        if (listener != null) {
            // A null message becomes an empty string, so listeners always get a non-null msg;
            // productId may still be null.
            listener.onPurchaseResult(productId, success, msg == null ? "" : msg);
        }
    }

    /** Ends the billing connection. */
    public void end() {
        try {
            // endConnection is called only on a live connection. The client itself is kept, but
            // clearing connected makes later calls return early or report "Store unavailable".
            if (client != null && connected) {
                client.endConnection();
            }
        } catch (Exception e) {
            // ignore
        }
        connected = false;
    }
}
