// Stand-in for Google Play Billing: what a purchase flow is launched for (products or a legacy SKU, and the
// obfuscated account and profile ids the app attaches).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    private final List<String> products = new ArrayList<>();
    private String obfuscatedAccountId = "";
    private String obfuscatedProfileId = "";

    @Override
    public String toString() {
        return "products=" + products + " obfuscatedAccountId=" + obfuscatedAccountId + " obfuscatedProfileId=" + obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            for (ProductDetailsParams p : list) {
                // Keeps only the id and offer token as text, e.g. gold/abc, where Play Billing
                // keeps the details themselves.
                params.products.add(p.productDetails.getProductId() + (p.offerToken == null ? "" : "/" + p.offerToken));
            }
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.products.add(skuDetails.getSku());
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Builds even with no product set, where Play Billing's build throws.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
