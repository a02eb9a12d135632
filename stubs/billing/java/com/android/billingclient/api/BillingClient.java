// Stand-in for the Google Play Billing client (a billing service that is not rebuilt here): it connects, serves
// product details from the catalog products.json, owns no purchases and answers every purchase flow unpaid (USER_CANCELED).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BillingClient {
    private static final String TAG = "stub.billing";
    private static JSONArray catalog;

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    // The callers also query this feature by its value "fff".
    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    /**
     * The context is ignored, where Play Billing uses it to reach the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases, where Play Billing's build
         * throws for either.
         */
        public BillingClient build() {
            Log.i(TAG, "build, listener " + (listener != null));
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    /**
     * Connects without any service after one main-thread post and never calls
     * onBillingServiceDisconnected, which Play Billing calls when its service drops.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection, state " + state);
        final BillingResult result;
        if (state == ConnectionState.CLOSED) {
            result = result(BillingResponseCode.DEVELOPER_ERROR, "client is closed and cannot be reused");
        } else {
            if (state != ConnectionState.CONNECTED) {
                state = ConnectionState.CONNECTING;
            }
            result = result(BillingResponseCode.OK, "");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (state == ConnectionState.CONNECTING) {
                    state = ConnectionState.CONNECTED;
                }
                stateListener.onBillingSetupFinished(result);
            }
        });
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        state = ConnectionState.CLOSED;
    }

    /**
     * Every feature counts as supported once connected, where Play Billing answers per feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        Log.i(TAG, "isFeatureSupported " + feature);
        return answer();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final BillingResult result = answer();
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            JSONObject entry = find(product.productId, product.productType);
            if (entry != null && isReady()) {
                found.add(new ProductDetails(entry));
            }
        }
        Log.i(TAG, "queryProductDetailsAsync " + params.productList + " -> " + found.size() + " found");
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result, found);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult result = answer();
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            JSONObject entry = find(sku, params.type);
            if (entry != null && isReady()) {
                found.add(new SkuDetails(entry));
            }
        }
        Log.i(TAG, "querySkuDetailsAsync " + params.type + " " + params.skusList + " -> " + found.size() + " found");
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.productType, responseListener);
    }

    public void queryPurchasesAsync(String productType, final PurchasesResponseListener responseListener) {
        Log.i(TAG, "queryPurchasesAsync " + productType + " -> none owned");
        final BillingResult result = answer();
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
            }
        });
    }

    public void queryPurchaseHistoryAsync(String productType, final PurchaseHistoryResponseListener responseListener) {
        Log.i(TAG, "queryPurchaseHistoryAsync " + productType + " -> none");
        final BillingResult result = answer();
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onPurchaseHistoryResponse(result, new ArrayList<PurchaseHistoryRecord>());
            }
        });
    }

    /**
     * Succeeds for any token once connected, as acknowledgePurchase below does too, where Play
     * Billing checks the token against what the user owns.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        Log.i(TAG, "consumeAsync " + params.purchaseToken);
        final BillingResult result = answer();
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        Log.i(TAG, "acknowledgePurchase " + params.purchaseToken);
        final BillingResult result = answer();
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    // No purchase is ever made: the flow ends as if the user closed the payment sheet.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is unused, where Play Billing shows its payment sheet over it.
        Log.i(TAG, "launchBillingFlow " + params + " -> user canceled, unpaid");
        BillingResult result = answer();
        if (result.getResponseCode() == BillingResponseCode.OK && listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "unpaid"), null);
                }
            });
        }
        return result;
    }

    private BillingResult answer() {
        return isReady() ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // The catalog is the class path resource products.json beside this class.
    private static synchronized JSONObject find(String productId, String type) {
        // Product data comes only from this catalog, not from Google Play. The file is read once,
        // and a missing or unreadable file is kept as an empty catalog, so all later lookups find
        // nothing.
        if (catalog == null) {
            catalog = new JSONArray();
            try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
                if (in == null) {
                    Log.i(TAG, "catalog products.json not found");
                } else {
                    catalog = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                }
            } catch (Exception e) {
                Log.i(TAG, "catalog products.json unreadable: " + e);
            }
        }
        for (int i = 0; i < catalog.length(); i++) {
            JSONObject entry = catalog.optJSONObject(i);
            if (entry != null && entry.optString("productId").equals(productId) && entry.optString("type").equals(type)) {
                return entry;
            }
        }
        return null;
    }
}
