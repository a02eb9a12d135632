// Stand-in for the AppLovin MAX SDK: a loaded ad. The stand-in network pays no revenue.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String creativeId;
    private final String placement;

    public MaxAd(String adUnitId, String creativeId, String placement) {
        this.adUnitId = adUnitId;
        this.creativeId = creativeId;
        this.placement = placement;
    }

    public MaxAdFormat getFormat() {
        return MaxAdFormat.REWARDED;
    }

    public String getNetworkName() {
        return "stub";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * Always 0 in this stub, where the SDK reports the ad's revenue.
     */
    public double getRevenue() {
        return 0;
    }
}
