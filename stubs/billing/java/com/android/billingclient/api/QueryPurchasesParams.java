// Stand-in for Google Play Billing: the product type ("inapp" or "subs") whose owned purchases are queried.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    @Override
    public String toString() {
        return "QueryPurchasesParams{" + productType + "}";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return params;
        }
    }
}
