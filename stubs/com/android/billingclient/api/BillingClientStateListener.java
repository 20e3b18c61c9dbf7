/* Stand-in for Google Play Billing: connection events. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult br);

    void onBillingServiceDisconnected();
}
