// Stand-in for Google Play Billing: told when BillingClient.startConnection has finished.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
