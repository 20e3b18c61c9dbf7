/* Stand-in for Google Play Billing: the outcome of a purchase sheet. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult br, List<Purchase> purchases);
}
