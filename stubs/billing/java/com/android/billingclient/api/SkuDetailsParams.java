// Stand-in for Google Play Billing: the product ids and type of a legacy SkuDetails query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    List<String> skusList = new ArrayList<>();
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
