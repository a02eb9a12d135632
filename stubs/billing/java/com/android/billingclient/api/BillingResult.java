// Stand-in for Google Play Billing: the response code and debug message of a billing call.
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{code=" + responseCode + ", message=" + debugMessage + "}";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        /**
         * Returns one shared instance, so later setters alter it; Play Billing's build makes a
         * fresh BillingResult.
         */
        public BillingResult build() {
            return result;
        }
    }
}
