/*
 * Tests BillingController against the Play Billing stub, which lists prices for remove_ads and
 * coins_500 only and whose static ACCOUNT holds the signed-in account's purchases. Callbacks
 * become strings in events, so each test compares the whole ordered sequence. idle() runs the
 * tasks the stub posts to the main looper.
 */
package app.dallerel.glimmerhaul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingControllerTest {

    private final List<String> events = new ArrayList<>();
    /**
     * unlisted is configured but has no stub price, so it exercises the not-in-catalog path.
     */
    private final BillingController billing = new BillingController(
        Robolectric.buildActivity(Activity.class).setup().get(),
        new StoreConfig("", "", List.of("remove_ads", "coins_500", "unlisted")));

    @Before
    public void setUp() {
        // ACCOUNT is static and shared by every test, so it is emptied first.
        BillingClient.ACCOUNT.clear();
        billing.setListener(new BillingController.Listener() {
            @Override
            public void onOwnedUpdated(java.util.Set<String> owned) {
                // TreeSet sorts the ids, so the event text is stable, e.g. "owned [coins_500,
                // remove_ads]".
                events.add("owned " + new TreeSet<>(owned));
            }

            @Override
            public void onPurchaseResult(String productId, boolean success, String msg) {
                events.add(productId + " " + success + " " + msg);
            }
        });
    }

    private void startAndIdle() {
        billing.start();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseNeedsAConnectionAndAListedProduct() {
        // Before start() there is no connection, so this fails with "Store unavailable". After
        // connecting, an id without product details fails with a different message.
        billing.purchase("remove_ads");
        idle();
        startAndIdle();
        billing.purchase("unlisted");
        idle();
        assertEquals(Arrays.asList("remove_ads false Store unavailable",
            "unlisted false Product not in the Play Catalog yet"), events);
    }

    @Test
    public void purchasesUpdatedReportsByResponseCode() {
        startAndIdle();
        billing.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        // A cancel produces no event.
        assertEquals(List.of(), events);

        billing.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
            List.of(new Purchase("p", PurchaseState.PENDING, "coins_500")));
        // A PENDING purchase still triggers an owned update, but its product is not counted as
        // owned.
        assertEquals(List.of("owned []"), events);

        // One purchase holding two products gives one success per product, then one owned update.
        // It is acknowledged because its token is in ACCOUNT.
        Purchase both = new Purchase("b", PurchaseState.PURCHASED, "remove_ads", "coins_500");
        BillingClient.ACCOUNT.add(both);
        events.clear();
        billing.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(both));
        assertEquals(Arrays.asList("remove_ads true ok", "coins_500 true ok",
            "owned [coins_500, remove_ads]"), events);
        assertTrue(both.isAcknowledged());

        events.clear();
        billing.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null);
        // An error with a null list is reported once, with a null product id.
        assertEquals(List.of("null false Purchase did not complete"), events);
    }

    @Test
    public void queryOwnedOnlyGrowsAndFiresOncePerChange() {
        BillingClient.ACCOUNT.add(new Purchase("a", PurchaseState.PURCHASED, "remove_ads"));
        startAndIdle();
        billing.queryOwned();
        idle();
        BillingClient.ACCOUNT.clear();
        BillingClient.ACCOUNT.add(new Purchase("c", PurchaseState.PURCHASED, "coins_500"));
        // remove_ads has left ACCOUNT but stays owned. Only two events arrive in total, so a query
        // that finds nothing new fires nothing.
        billing.queryOwned();
        idle();
        assertEquals(Arrays.asList("owned [remove_ads]", "owned [coins_500, remove_ads]"), events);
    }

    @Test
    public void jsonShowsListedPricesAndOwnedIds() throws Exception {
        startAndIdle();
        billing.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
            List.of(new Purchase("a", PurchaseState.PURCHASED, "remove_ads")));
        JSONObject prices = new JSONObject(billing.pricesJson());
        // Two entries, not three: unlisted has no price in the stub listing.
        assertEquals(2, prices.length());
        assertEquals("$2.99", prices.getString("remove_ads"));
        assertEquals("$0.99", prices.getString("coins_500"));
        assertEquals("[\"remove_ads\"]", new JSONArray(billing.ownedJson()).toString());
    }
}
