/*
 * Drives the real MainActivity through its views on top of the billing and ad stubs, checking the
 * status text, the buy buttons and the banner host. ACCOUNT is cleared before each test. The click
 * helpers idle the main looper, so the callbacks the stubs post have run before anything is
 * asserted.
 */
package app.dallerel.glimmerhaul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        BillingClient.ACCOUNT.clear();
    }

    private void launch() {
        // setup() takes the activity through onCreate, onStart and onResume, so billing and ads
        // are already started here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void clickBuy(int index) {
        ((ViewGroup) activity.findViewById(R.id.buy_buttons)).getChildAt(index).performClick();
        idle();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    private ViewGroup bannerHost() {
        return activity.findViewById(R.id.banner_host);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheMenuAndTheBanner() {
        launch();
        ViewGroup buy = activity.findViewById(R.id.buy_buttons);
        // One button per id in the product_ids resource, in resource order.
        assertEquals(2, buy.getChildCount());
        assertEquals("Buy remove_ads", ((TextView) buy.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, bannerHost().getVisibility());
        // The stub banner shows "Ad" only after loading with a non-empty unit id, so the banner id
        // from resources reached the ad view.
        assertEquals("Ad", ((TextView) bannerHost().getChildAt(0)).getText().toString());
    }

    @Test
    public void watchingAnAdGrantsCoinsAndShowsPricesAndOwned() {
        launch();
        click(R.id.watch_ad);
        // The status starts with the message, then holds the prices JSON, and ends with the owned
        // ids, here none.
        assertTrue(status(), status().startsWith("Reward granted: coins"));
        assertTrue(status(), status().contains("\"remove_ads\":\"$2.99\""));
        assertTrue(status(), status().contains("\"coins_500\":\"$0.99\""));
        assertTrue(status(), status().endsWith("Owned: []"));
    }

    @Test
    public void buyEndsUnpaid() {
        launch();
        clickBuy(0);
        // The stub sheet always closes with ERROR and no purchases, so the product id is null and
        // the message has no prefix.
        assertTrue(status(), status().startsWith("Purchase did not complete"));
    }

    @Test
    public void paidPurchaseIsOwnedAndRemovesAds() {
        launch();
        Purchase paid = new Purchase("t", PurchaseState.PURCHASED, "coins_500");
        // Putting the purchase in ACCOUNT lets the stub find its token and acknowledge it.
        BillingClient.ACCOUNT.add(paid);
        activity.billing.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(paid));
        idle();
        assertTrue(status(), status().contains("Owned: [\"coins_500\"]"));
        assertTrue(paid.isAcknowledged());
        // Owning any product hides the banner through setHiddenByPurchase.
        assertEquals(View.GONE, bannerHost().getVisibility());
        // Without an ad, the reward comes in the same main-loop task as the request.
        activity.findViewById(R.id.watch_ad).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(status(), status().startsWith("Reward granted: coins"));
    }

    @Test
    public void restoreReportsWhatTheAccountOwns() {
        launch();
        BillingClient.ACCOUNT.add(new Purchase("t", PurchaseState.PURCHASED, "remove_ads"));
        click(R.id.restore);
        assertTrue(status(), status().startsWith("Owned updated"));
        assertTrue(status(), status().contains("Owned: [\"remove_ads\"]"));
    }

    @Test
    public void destroyEndsBillingAndTheBanner() {
        launch();
        TextView banner = (TextView) bannerHost().getChildAt(0);
        // The banner is checked through the reference captured above. Destroying runs onDestroy,
        // which ends billing and destroys the ad, clearing the stub banner's text.
        controller.pause().stop().destroy();
        activity.billing.purchase("remove_ads");
        idle();
        // Status updates still reach the view after destroy, and the product id now prefixes the
        // message.
        assertTrue(status(), status().startsWith("remove_ads: Store unavailable"));
        assertEquals("", banner.getText().toString());
    }
}
