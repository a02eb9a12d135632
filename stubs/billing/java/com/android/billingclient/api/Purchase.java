// Stand-in for Google Play Billing: a purchase read from its JSON (productId or productIds, purchaseToken,
// purchaseState as a PurchaseState value, acknowledged, purchaseTime, developerPayload, obfuscatedAccountId ...).
// The billing stand-in never makes one; only a test hands one to the app's PurchasesUpdatedListener.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        // Reads the PurchaseState value as stored, where Play Billing maps JSON code 4 to PENDING
        // and any other to PURCHASED.
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids == null) {
            // With neither key this gives one empty id, where Play Billing gives an empty list.
            skus.add(json.optString("productId"));
        } else {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        }
        return skus;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
