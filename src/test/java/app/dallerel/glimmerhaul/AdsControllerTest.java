/*
 * Checks AdsController's rewarded flow and banner visibility against the ad stubs, with a plain
 * FrameLayout as the banner host. The listener records each reward as "kind granted". idle()
 * drains the main looper because the stubs deliver loads and rewards as posted tasks.
 */
package app.dallerel.glimmerhaul;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsControllerTest {

    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout host = new FrameLayout(act);
    private final List<String> rewards = new ArrayList<>();

    private AdsController ads(String rewardedId) {
        // The rewarded id decides the stub load: a non-empty id loads, and an empty one fails.
        AdsController ads = new AdsController(act, new StoreConfig("banner", rewardedId, List.of()));
        ads.setListener((kind, granted) -> rewards.add(kind + " " + granted));
        ads.attachBannerHost(host);
        return ads;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedWithNothingLoadedIsNotGrantedAndStartsALoad() {
        AdsController ads = ads("rewarded");
        // Nothing is loaded yet, so this call reports false and starts a load. After idle() the
        // second call finds the ad and reports true.
        ads.showRewarded("coins");
        idle();
        ads.showRewarded("coins");
        idle();
        assertEquals(Arrays.asList("coins false", "coins true"), rewards);
    }

    @Test
    public void hiddenByPurchaseGrantsWithoutAnAdAndHidesTheBanner() {
        AdsController ads = ads("");
        ads.setMenuVisible(true);
        ads.start();
        idle();
        assertEquals(View.VISIBLE, host.getVisibility());
        ads.showRewarded("coins");
        idle();
        // With the empty id no ad ever loads, so the first show reports false. Once hidden by
        // purchase, the reward is granted without an ad and the banner goes GONE.
        ads.setHiddenByPurchase(true);
        ads.showRewarded("coins");
        idle();
        assertEquals(Arrays.asList("coins false", "coins true"), rewards);
        assertEquals(View.GONE, host.getVisibility());
    }

    @Test
    public void bannerHostIsGoneUntilAdsAreReadyAndTheMenuIsVisible() {
        AdsController ads = ads("rewarded");
        ads.setMenuVisible(true);
        idle();
        assertEquals(View.GONE, host.getVisibility());
        ads.setMenuVisible(false);
        ads.start();
        idle();
        assertEquals(View.GONE, host.getVisibility());
        ads.setMenuVisible(true);
        idle();
        assertEquals(View.VISIBLE, host.getVisibility());
    }
}
