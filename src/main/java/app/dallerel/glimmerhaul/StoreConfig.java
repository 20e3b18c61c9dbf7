package app.dallerel.glimmerhaul;

import java.util.List;

/** Ad unit ids and one-time product ids read by AdsController and BillingController. */
public final class StoreConfig {

    public final String bannerId;
    public final String rewardedId;
    public final List<String> productIds;

    public StoreConfig(String bannerId, String rewardedId, List<String> productIds) {
        this.bannerId = bannerId;
        this.rewardedId = rewardedId;
        this.productIds = productIds;
    }
}
