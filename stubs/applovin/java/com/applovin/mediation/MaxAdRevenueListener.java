// Stand-in for the AppLovin MAX SDK: told when a shown ad's revenue is paid.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
