/*
 * Hands one StoreConfig to an AdsController and a BillingController and listens to both.
 * Listeners, the banner host and the status view are wired before either controller starts.
 * Lifecycle events go to the ads controller, and billing is ended on destroy. Every callback goes
 * through show(), which rebuilds the whole status text.
 */
package app.dallerel.glimmerhaul;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Set;

/**
 * The launcher: builds the StoreConfig from resources, starts billing and ads, and shows the menu.
 * Every store or ad result lands in the status text together with the prices and owned ids.
 */
public final class MainActivity extends Activity
        implements AdsController.Listener, BillingController.Listener {

    AdsController ads;
    BillingController billing;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        StoreConfig cfg = new StoreConfig(getString(R.string.banner_id),
            getString(R.string.rewarded_id),
            Arrays.asList(getResources().getStringArray(R.array.product_ids)));
        ads = new AdsController(this, cfg);
        billing = new BillingController(this, cfg);
        ads.setListener(this);
        billing.setListener(this);
        ads.attachBannerHost(findViewById(R.id.banner_host));
        // show() dereferences status, so it must be set before any listener callback can reach it.
        status = findViewById(R.id.status);

        findViewById(R.id.watch_ad).setOnClickListener(v -> ads.showRewarded("coins"));
        findViewById(R.id.restore).setOnClickListener(v -> billing.queryOwned());
        LinearLayout buyButtons = findViewById(R.id.buy_buttons);
        for (String id : cfg.productIds) {
            Button b = new Button(this);
            b.setText(getString(R.string.buy, id));
            // The loop variable id is captured separately by each button. With product ids
            // remove_ads and coins_500 this adds two buttons labelled from R.string.buy, such as
            // "Buy remove_ads".
            b.setOnClickListener(v -> billing.purchase(id));
            buyButtons.addView(b);
        }

        billing.start();
        ads.start();
        // AdsControllerTest shows the banner host stays GONE until the controller is started and
        // the menu is marked visible.
        ads.setMenuVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ads.resume();
    }

    @Override
    protected void onPause() {
        ads.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ads.destroy();
        billing.end();
        super.onDestroy();
    }

    @Override
    public void onRewarded(String kind, boolean granted) {
        show(getString(granted ? R.string.reward_granted : R.string.reward_not_granted, kind));
    }

    @Override
    public void onPurchaseResult(String productId, boolean success, String msg) {
        // productId is null when no purchase came back, as when the sheet closes with an error.
        // Then only the message is shown; otherwise it reads like "coins_500: ok".
        show(productId == null ? msg : productId + ": " + msg);
    }

    @Override
    public void onOwnedUpdated(Set<String> owned) {
        // Any owned product removes the ads.
        ads.setHiddenByPurchase(!owned.isEmpty());
        show(getString(R.string.owned_updated));
    }

    private void show(String msg) {
        status.setText(getString(R.string.status, msg, billing.pricesJson(), billing.ownedJson()));
    }
}
