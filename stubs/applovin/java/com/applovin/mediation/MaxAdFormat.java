// Stand-in for the AppLovin MAX SDK: the format of an ad.
package com.applovin.mediation;

public class MaxAdFormat {
    public static final MaxAdFormat REWARDED = new MaxAdFormat("Rewarded");

    private final String displayName;

    private MaxAdFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
