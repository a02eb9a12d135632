// Stand-in for Google Play Billing: a product of the catalog products.json for the legacy query; its original
// JSON is the catalog entry.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getOriginalJson() {
        return json.toString();
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
