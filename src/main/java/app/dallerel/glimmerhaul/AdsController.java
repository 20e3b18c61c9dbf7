package app.dallerel.glimmerhaul;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads and shows Google Mobile Ads (banner + rewarded).
 * All SDK and AdView work is posted to the main loop, so callers may use any thread.
 *
 * Every path degrades gracefully (no ads) rather than crashing if the SDK or network fails.
 */
public final class AdsController {

    /** Callback into the game for a finished rewarded show: kind name + granted/not. */
    public interface Listener {
        void onRewarded(String kind, boolean granted);
    }

    private final Activity act;
    private final StoreConfig cfg;
    /** All real work happens on the UI thread. */
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The banner view, created lazily the first time a load is allowed. */
    private AdView banner;
    /** Preloaded rewarded ad; null until loaded. */
    private RewardedAd rewarded;
    private Listener listener;
    /** True once the Mobile Ads SDK finished initializing. */
    private boolean ready;
    /**
     * When true, the banner host stays hidden, no new banner or rewarded load starts, and
     * showRewarded grants the reward at once without showing an ad.
     */
    private boolean hiddenByPurchase;
    /** Whether the menu is currently shown. */
    private boolean menuVisible;
    /** Container for the banner; hidden whenever the banner should not show. */
    private FrameLayout bannerHost;
    /**
     * Set when a show begins and cleared by every emit; it is read only when emit receives a null
     * kind.
     */
    private String pendingKind;

    public AdsController(Activity act, StoreConfig cfg) {
        this.act = act;
        this.cfg = cfg;
    }

    /** Who gets told when a rewarded ad finishes. */
    public void setListener(Listener l) {
        listener = l;
    }

    /** Give the controller the layout where the banner lives (may be null). */
    public void attachBannerHost(FrameLayout host) {
        bannerHost = host;
    }

    /** Hides the banner and skips rewarded ads when ads were removed by a purchase. */
    public void setHiddenByPurchase(boolean hidden) {
        hiddenByPurchase = hidden;
        main.post(this::applyBannerVisibility);
    }

    /** Shows the banner only while the menu is visible. */
    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        main.post(this::applyBannerVisibility);
    }

    /** Initialize the Mobile Ads SDK, then preload a rewarded ad and the banner. */
    public void start() {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This completion callback is the only place ready becomes true, and rewarded
                    // and banner loading start only after it.
                    MobileAds.initialize(act, status -> {
                        ready = true;
                        preloadRewarded();
                        maybeLoadBanner();
                    });
                } catch (Exception e) {
                    ready = false;
                }
            }
        });
    }

    private AdRequest request() {
        return new AdRequest.Builder().build();
    }

    private void maybeLoadBanner() {
        // This runs only from the initialization callback, so a banner host must be attached
        // before initialization completes for a banner to be created.
        if (hiddenByPurchase || bannerHost == null || cfg.bannerId == null || cfg.bannerId.length() == 0) {
            return;
        }
        try {
            // The banner is created once. The host is emptied first so the banner is its only
            // child.
            if (banner == null) {
                banner = new AdView(act);
                banner.setAdUnitId(cfg.bannerId);
                banner.setAdSize(AdSize.BANNER);
                bannerHost.removeAllViews();
                bannerHost.addView(banner);
                banner.loadAd(request());
            }
            applyBannerVisibility();
        } catch (Exception ignored) {
            // loading failed — the banner just stays empty
        }
    }

    private void applyBannerVisibility() {
        if (bannerHost == null) {
            return;
        }
        // Until the SDK is ready, or with the menu closed, a purchase hide or no banner, the host
        // is GONE.
        boolean visible = ready && menuVisible && !hiddenByPurchase && banner != null;
        bannerHost.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hidden banners are paused and visible ones resumed, so the AdView's refresh state
        // follows the host's visibility.
        if (visible && banner != null) {
            try {
                banner.resume();
            } catch (Exception ignored) {
            }
        } else if (banner != null) {
            try {
                banner.pause();
            } catch (Exception ignored) {
            }
        }
    }

    private void preloadRewarded() {
        if (hiddenByPurchase) {
            return;
        }
        try {
            RewardedAd.load(act, cfg.rewardedId, request(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewarded = ad;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError err) {
                    // A failed load leaves no ad, so the next showRewarded reports granted=false
                    // and starts another load.
                    rewarded = null;
                }
            });
        } catch (Exception e) {
            rewarded = null;
        }
    }

    /**
     * Show a rewarded ad for the given kind and report the result.
     * hiddenByPurchase grants the reward with no ad at all. If nothing is loaded yet the
     * listener still fires, as granted=false.
     */
    public void showRewarded(final String kind) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (hiddenByPurchase) {
                    emit(kind, true);
                    return;
                }
                pendingKind = kind;
                // The ad is taken and the field cleared so one loaded ad is shown at most once. A
                // second call before the next load finishes reports granted=false.
                RewardedAd ad = rewarded;
                rewarded = null;
                if (ad == null) {
                    emit(kind, false);
                    preloadRewarded();
                    return;
                }
                // Dismissal does not emit. A grant comes only from the reward callback passed to
                // show, so closing before earning the reward reports nothing.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Consumed (shown or closed early) — queue the next one now.
                        preloadRewarded();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError err) {
                        emit(kind, false);
                        preloadRewarded();
                    }
                });
                try {
                    ad.show(act, item -> emit(kind, true));
                } catch (Exception e) {
                    emit(kind, false);
                    preloadRewarded();
                }
            }
        });
    }

    private void emit(String kind, boolean granted) {
        // A null kind falls back to the kind stored when the show began.
        String k = kind != null ? kind : pendingKind;
        pendingKind = null;
        if (listener != null) {
            listener.onRewarded(k, granted);
        }
    }

    public void resume() {
        main.post(() -> {
            // Resumes only while the host is visible, so resuming the activity does not restart a
            // banner that visibility rules paused.
            if (banner != null && bannerHost != null && bannerHost.getVisibility() == View.VISIBLE) {
                try {
                    banner.resume();
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void pause() {
        main.post(() -> {
            if (banner != null) {
                try {
                    banner.pause();
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void destroy() {
        main.post(() -> {
            if (banner != null) {
                try {
                    banner.destroy();
                } catch (Exception ignored) {
                }
                // After destroy the field is null, so visibility updates skip it and a later
                // maybeLoadBanner would build a new banner.
                banner = null;
            }
        });
    }
}
