// Stand-in for Google Play Billing (a billing service, not rebuilt; see StoreStandIn): it answers unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
