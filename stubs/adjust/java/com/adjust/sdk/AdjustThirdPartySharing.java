// Stand-in for the Adjust attribution SDK's third-party sharing settings: it keeps the granular options set.
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

public class AdjustThirdPartySharing {
    private final Boolean isEnabled;
    private final Map<String, Map<String, String>> granularOptions = new TreeMap<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        Map<String, String> options = granularOptions.get(partnerName);
        if (options == null) {
            options = new TreeMap<>();
            granularOptions.put(partnerName, options);
        }
        options.put(key, value);
    }

    @Override
    public String toString() {
        return "enabled=" + isEnabled + " " + granularOptions;
    }
}
