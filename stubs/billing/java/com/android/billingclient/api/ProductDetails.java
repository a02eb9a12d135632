// Stand-in for Google Play Billing: a product of the catalog products.json. A one-time ("inapp") product has a
// one-time offer; a subscription ("subs") has one offer (offerToken) with one pricing phase (subscriptionPeriod).
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return "inapp".equals(getProductType()) ? new OneTimePurchaseOfferDetails(json) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // Always one offer with one pricing phase, built from the same entry, where Play Billing
        // can list several offers and phases.
        return "subs".equals(getProductType()) ? Collections.singletonList(new SubscriptionOfferDetails(json)) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + json + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }
    }

    public static class SubscriptionOfferDetails {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getOfferToken() {
            return json.optString("offerToken");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(json);
        }
    }

    public static class PricingPhases {
        private final JSONObject json;

        PricingPhases(JSONObject json) {
            this.json = json;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase(json));
        }
    }

    /**
     * Unlike Play Billing, a phase here is a one-time offer subclass that reads the entry's price
     * keys.
     */
    public static class PricingPhase extends OneTimePurchaseOfferDetails {
        PricingPhase(JSONObject json) {
            super(json);
        }

        public String getBillingPeriod() {
            return json.optString("subscriptionPeriod");
        }
    }
}
