/*
 * Connects a game SDK plugin to Google Play Billing and sends verified purchases to a payment
 * server. A lazily created singleton builds a BillingClient on the main thread in initSDK. A
 * completed one-time purchase goes from the purchase listener to consumePurchaseAndSetOrderId,
 * then to handlePurchase, which either sends the report at once or first asks Google Play for the
 * price. sendGPPayResult stores each report in SharedPreferences before sending and deletes it
 * when the server answers "ok". After a successful connection, and through handleReissue, stored
 * reports are sent again and still-owned in-app purchases are consumed and reported with the
 * reissue flag, which adds 100 to the success and failure codes. The client, context, timestamps
 * and stored reports are static and shared by every callback, so initSDK must run before any
 * billing method.
 */
package com.peltetra.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pttracker.engine.controller.DataHandle;
import com.peltetra.Util.SdkHttpListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWrapper {
    private static final String LOG_TAG = "GoogleWrapper";
    /**
     * Filled from cpInfo "RMB_Exchange" in initSDK; a missing or empty value becomes "1".
     */
    public static String mRMB_Exchange = "";
    /**
     * Filled from cpInfo "rsdkReportToGame" in initSDK; null when the key is absent.
     */
    public static String mReportAddress = "";
    private final String SDK_VERSION = "";
    private final String PLUGIN_VERSION = "0_";
    private String mClassName = null;
    private boolean isLogined = false;
    private boolean isInited = false;
    private ILoginCallback mListener = null;
    /**
     * Set once by the first initSDK call; init casts it to Activity, so that first call must pass
     * an Activity or a ClassCastException is thrown on the main thread.
     */
    private static Context mContext = null;
    private String sUid = "";
    private String mPluginId;
    private String userIDPrefix = "";
    private String userType = "";
    private static String mPluginName;
    private InterfaceUser mUserAdapter = null;
    private InterfaceIAP mIAPAdapter = null;
    /**
     * Static so the static consume, query and report helpers can reach it; it stays null until the
     * runnable posted by initSDK has run init.
     */
    private static BillingClient billingClient;
    private PurchasesUpdatedListener mPurchasesUpdatedListener;
    /**
     * Inputs for getAccessToken; these fields are private and only r_sdkserver_name is assigned in
     * this class, so the rest keep the defaults shown here.
     */
    private String r_sdkserver_name = "";
    private String r_token = "";
    private String r_refresh_token = "";
    private String r_pid = "";
    private String r_nickname = "";
    private String r_userType = "1";
    private String r_customData = "";
    private String r_login_time = "";
    private String r_sign = "";
    private String r_platform_sdk_data = "";
    private String r_ext1 = "";
    private String r_ext2 = "";
    private String r_ext3 = "";
    /**
     * Empty until setCurrency is called; sendGPPayResult writes it into both the stored record and
     * the server request.
     */
    private String currency = "";

    /**
     * Millisecond timestamps written around each consumeAsync call; every consume in this class
     * writes the same pair, so after several overlapping consumes they hold whichever values were
     * written last.
     */
    private static String mConsumeStart = "";
    private static String mConsumeEnd = "";
    /**
     * Set when an OK purchase update arrives and left empty otherwise, so reports from the startup
     * clean-up path carry "" unless an update came first in this process.
     */
    private static String mPurchasedCallbackTime = "";
    /**
     * volatile so the double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile GoogleWrapper mInstance = null;

    /**
     * Kept as a field and replaced on every subscription acknowledgement.
     */
    private AcknowledgePurchaseParams acknowledgePurchaseParams;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static GoogleWrapper getInstance() {
        if (mInstance == null) {
            synchronized (GoogleWrapper.class) {
                if (mInstance == null) {
                    mInstance = new GoogleWrapper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Always returns true, but billing is not ready at that point: the client is built and
     * connected later on the main thread, and listener.onSuccessed(0, ...) is called only if setup
     * returns OK.
     */
    public boolean initSDK(final Context context, String className, Hashtable<String, String> cpInfo, Object adapter, final ILoginCallback listener) {
        LogD("initSDK: GOOGLE_WRAPPER: " + className);
        // The adapter is stored on every call, even after initialisation; an object that
        // implements both interfaces is kept only as the user adapter.
        if (adapter instanceof InterfaceUser) {
            this.mUserAdapter = (InterfaceUser) adapter;
        } else if (adapter instanceof InterfaceIAP) {
            this.mIAPAdapter = (InterfaceIAP) adapter;
        }

        // Later calls stop here, so their context, className, cpInfo and listener are ignored;
        // only the first call's values are used.
        if (this.isInited) {
            return true;
        }

        this.mListener = listener;
        this.isInited = true;
        mContext = context;
        this.mClassName = className;
        this.mPluginId = PluginWrapper.getSuportPluginId(this.mClassName);
        r_sdkserver_name = mPluginName = PluginWrapper.getSuportPluginname(this.mClassName);
        // cpInfo must be non-null; missing keys give null, which the check below turns into "1"
        // for the exchange value only.
        mRMB_Exchange = cpInfo.get("RMB_Exchange");
        mReportAddress = cpInfo.get("rsdkReportToGame");
        if (mRMB_Exchange == null || mRMB_Exchange.equals("")) {
            mRMB_Exchange = "1";
        }
        // Only the exact string "false" turns the reissue dialog off; an absent key or any other
        // value leaves the default true.
        String show = cpInfo.get("google_reissue_dialog_show");
        if ("false".equals(show)) {
            this.cfgReissueDialogShow = false;
        }

        setActivityCallback();

        // createPurchaseListener must run before init, because init passes
        // mPurchasesUpdatedListener to the client builder; with the order swapped, the builder
        // would receive null.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                createPurchaseListener();
                init();
            }
        });
        return this.isInited;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return this.mPurchasesUpdatedListener;
    }

    /**
     * Builds a new client with pending purchases enabled on every call; a freshly built client is
     * not ready, so a connection is always started here.
     */
    private void init() {
        billingClient = BillingClient.newBuilder((Activity) mContext)
                .setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();

        LogD("-----test------");
        if (!billingClient.isReady()) {
            Log.d(LOG_TAG, "BillingClient: Start connection...");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    // Every setup result is traced, but only OK goes further; other codes and
                    // disconnections reach the listener passed to initSDK through no callback.
                    DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "GoogleWrapper_init_onBillingSetupFinished");
                    int responseCode = billingResult.getResponseCode();
                    LogD("onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // The initSDK listener is called here without a null check, so initSDK
                        // must be given a non-null listener.
                        mListener.onSuccessed(0, billingResult.toString());
                        // Order matters: reissue first resends reports stored in earlier sessions,
                        // then cleanUnconsumedProduct consumes purchases Play still holds and
                        // reports them with reissue set to true.
                        reissue();
                        cleanUnconsumedProduct(true);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only traced; nothing in this listener reconnects, so a dropped client stays
                    // disconnected until something calls startConnection again.
                    LogE("onBillingServiceDisconnected——GW", null);
                    DataHandle.DataHandleErrorCode disconnected = DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED;
                    DataHandle.traceGooglePay(disconnected.value, disconnected.name(), "GoogleWrapper_init_onBillingServiceDisconnected");
                }
            });
        }
    }

    //用户登陆
    public void userLogin(ILoginCallback listener) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Builds the token request from the r_ fields and sends it through UserWrapper; parsed login
     * data sets isLogined, the id prefix, user type and uid and reports code 2, while unparseable
     * data or a network error clears isLogined and reports code 5.
     */
    public void getAccessToken(final ILoginCallback listener) {
        Hashtable<String, String> p = UserWrapper.getAccessTokenInfo(
                r_sdkserver_name, r_token, r_refresh_token, r_pid, r_nickname,
                r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data,
                r_ext1, r_ext2, r_ext3
        );

        LogD("getAccessTokenParams:" + p.toString());
        UserWrapper.getAccessToken(mContext, p, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                LoginCallbackDataInfo data = UserWrapper.handlerLoginDataFromServer(response);
                if (data != null) {
                    isLogined = true;
                    userIDPrefix = data.pid_prefix;
                    userType = data.user_type;
                    sUid = data.pid;
                    listener.onSuccessed(2, data.toString());

                } else {
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }
        });
    }

    public String getPluginId() {
        return this.mPluginId;
    }

    public String getUserID() {
        return this.sUid;
    }

    public String getPluginName() {
        return this.mPluginName;
    }

    public String getSDKVersion() {
        return this.SDK_VERSION;
    }

    public String getPluginVersion() {
        return this.PLUGIN_VERSION;
    }

    public boolean isLogined() {
        return this.isLogined;
    }

    public boolean isInited() {
        return this.isInited;
    }

    /**
     * Concatenates prefix and uid; before a successful getAccessToken both are "", so the result
     * is "".
     */
    public String getUserIDWithPrefix() {
        LogD("getUserIDWithPrefix() invoked! return: " + this.getUserIDPrefix() + this.getUserID());
        return this.getUserIDPrefix() + this.getUserID();
    }

    public String getUserIDPrefix() {
        LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
        return this.userIDPrefix;
    }

    public String getLoginUserType() {
        LogD("getLoginUserType() invoked! return: " + this.userType);
        return this.userType;
    }


    /**
     * Of all the lifecycle hooks, only onDestroy does any work, closing the billing connection.
     */
    public void setActivityCallback()
    {
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onDestroy() {
                //结束连接
                Log.d(LOG_TAG, "ON_DESTROY");
                // Only a ready client is closed; once closed it is not reused, and a new client is
                // built only when init runs again.
                if(billingClient.isReady())
                {
                    Log.d(LOG_TAG, "BillingClient can only be used once -- closing connection");
                    billingClient.endConnection();
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onCreate(Bundle bundle) {

            }

            @Override
            public void onStop() {
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }

        });
        }

    //给RSDKServer的数据
    public static Hashtable<String, String> getPaymentInfoToRSDKServer(String amount, String currency, String data,
                                                                       String purchaseSignature, String mOrderId, String purchasedCallbackTime) {
        // Hashtable.put throws NullPointerException on a null value, so every argument, the notify
        // URL from Wrapper and both consume timestamps must be non-null here.
        Hashtable<String, String> result = new Hashtable<>();
        result.put("server_url", Wrapper.getSDKParm_r_nofify_url(mPluginName));//notify
        result.put("amount", amount);
        result.put("currency", currency);
        result.put("data", data);
        result.put("signature", purchaseSignature);
        result.put("orderId", mOrderId);
        result.put("purchasedCallbackTime", purchasedCallbackTime);//支付回调时间
        // Stamped when the map is built, so it marks when the request was assembled rather than
        // when the purchase happened.
        result.put("clientRequestTime", String.valueOf(System.currentTimeMillis()));

        // The consume timestamps come from the shared static fields, not from the purchase being
        // reported, so they describe whichever consume wrote them last.
        result.put("consumeStart", mConsumeStart);
        result.put("consumeEnd", mConsumeEnd);
        return result;
    }

    @SuppressLint({"WrongConstant"})
    public boolean networkReachable(Context context) {
        boolean bisConnFlag = false;
        try {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = conManager.getActiveNetworkInfo();
            if (network == null) {
                return bisConnFlag;
            }
            bisConnFlag = network.isAvailable();
        } catch (Exception e) {
            Log.e("getActiveNetworkInfo", e.getMessage());
            e.printStackTrace();
        }
        return bisConnFlag;
    }

    /**
     * When an exception is given, its stack trace is logged with the message.
     */
    public static void LogE(String msg, Exception e) {
        if (e == null) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }
    }
    /**
     * Initialised when the instance is constructed, so the false written by initSDK is not
     * overwritten; getReissueDialogShow reads it.
     */
    private boolean cfgReissueDialogShow = true;

    /**
     * Any exception thrown by Log.d is sent on to LogE with the same message.
     */
    public static void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            LogE(msg, e);
        }
    }


    /**
     * The listener handles OK updates by walking each purchase through reporting, the subscription
     * check, and then either acknowledgement or consumption; every other response code becomes a
     * failure callback.
     */
    private void createPurchaseListener() {
        mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
                if (billingResult == null) {
                    Log.d(LOG_TAG, "onPurchasesUpdated: null BillingResult");
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(LOG_TAG, "onPurchasesUpdated: $responseCode $debugMessage");
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        // Recorded before any purchase is handled, so every report built from this
                        // update shares one callback time.
                        mPurchasedCallbackTime = String.valueOf(System.currentTimeMillis());
                        // A null list on OK goes only to processPurchases, which logs it; no pay
                        // result is sent for that case.
                        if (purchaseList == null) {
                            Log.d(LOG_TAG, "onPurchasesUpdated: null purchase list");
                            processPurchases(null);
                        } else {
                            for (Purchase purchase : purchaseList) {
                                String purchasePayload;
                                String tradeSeq = "";
                                String productId = "";
                                LogD("purchase!!! + purchased time is " + purchase.getPurchaseTime());
                                LogD("purchase!!! + purchased OriginalJson is " + purchase.getOriginalJson());
                                // If the JSON does not parse, tradeSeq and productId stay empty,
                                // so the game gets an empty order id and the subscription match
                                // below compares against "".
                                try {
                                    purchasePayload = purchase.getOriginalJson();
                                    JSONObject jsonObject = new JSONObject(purchasePayload);
                                    tradeSeq = jsonObject.optString("obfuscatedProfileId");
                                    productId = jsonObject.optString("productId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                //上报订单状态给游戏
                                Hashtable<String, String> reportInfo = new Hashtable<>();
                                reportInfo.put("orderId", tradeSeq);
                                reportInfo.put("status", "c");
                                IAPOnlineGoogle.reportInfoToGame(mContext, reportInfo);

                                // The same check picks which cached subscription list to consult:
                                // ProductDetails on OK, SkuDetails on FEATURE_NOT_SUPPORTED. Any other code skips the
                                // subscription test and the purchase is consumed.
                                BillingResult isSupport = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                                LogD("google 支付回调featureSupported : " + isSupport.getResponseCode());
                                if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    List<ProductDetails> mSubsProductDetailsList = IAPOnlineGoogle.mSubsProductDetailsList;
                                    if (mSubsProductDetailsList == null || mSubsProductDetailsList.size() == 0) {
                                        consumePurchaseAndSetOrderId(purchase, IAPOnlineGoogle.getmOrderIdThenClear());
                                        return;
                                    }
                                    // A productId that matches a cached subscription goes to
                                    // acknowledgement instead of consumption, since consuming
                                    // would end the subscription entitlement.
                                    for (int i = 0; i < IAPOnlineGoogle.mSubsProductDetailsList.size(); i++) {
                                        if (productId.equals(IAPOnlineGoogle.mSubsProductDetailsList.get(i).getProductId())) {
                                            //如果是订阅商品
                                            LogD("google sub pay success need confirm");
                                            handlSubPurchase(purchase);
                                            return;
                                        }
                                    }
                                } else if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                                    List<SkuDetails> mSubsSkuDetailsList = IAPOnlineGoogle.mSubsSkuDetailsList;
                                    if (mSubsSkuDetailsList == null || mSubsSkuDetailsList.size() == 0) {
                                        consumePurchaseAndSetOrderId(purchase, IAPOnlineGoogle.getmOrderIdThenClear());
                                        return;
                                    }
                                    for (int i = 0; i < IAPOnlineGoogle.mSubsSkuDetailsList.size(); i++) {
                                        SkuDetails skuDetails = IAPOnlineGoogle.mSubsSkuDetailsList.get(i);
                                        // Compares only the first SKU of the purchase, so the
                                        // purchase must carry at least one SKU.
                                        if ((purchase.getSkus().get(0).equals(skuDetails.getSku()))) {
                                            //如果是订阅商品
                                            handlSubPurchase(purchase);
                                            return;
                                        }
                                    }
                                }
                                // Reached when the feature check returned neither OK nor
                                // FEATURE_NOT_SUPPORTED, or when no cached subscription matched;
                                // the purchase is then treated as consumable.
                                consumePurchaseAndSetOrderId(purchase, IAPOnlineGoogle.getmOrderIdThenClear());
                            }
                        }
                        break;

                    //用户取消购买
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        IAPWrapper.onPayResult(IAPOnlineGoogle.mAdapter, 2, "user canceled");
                        Log.i(LOG_TAG, "onPurchasesUpdated: User canceled the purchase");
                        break;

                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + responseCode);
                        break;

                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + responseCode);
                        break;

                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        IAPOnlineGoogle.payFaileResult(5, "developer error");
                        Log.e(LOG_TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                                "does not recognize the configuration. If you are just getting started, " +
                                "make sure you have configured the application correctly in the " +
                                "Google Play Console. The SKU product ID must match and the APK you " +
                                "are using must be signed with release keys."
                        );
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + responseCode);
                        break;

                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + responseCode);
                        break;

                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + responseCode);
                        break;

                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + responseCode);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        IAPOnlineGoogle.payFaileResult(5, "item already owned");
                        Log.i(LOG_TAG, "onPurchasesUpdated: The user already owns this item");
                        break;

                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                        IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + responseCode);
                        break;
                    }
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                        IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + responseCode);
                    }
                    break;
                    // Codes not listed above, such as any added by later billing libraries, also
                    // end here as failure code 5.
                    default: {
                        IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + responseCode);
                    }

                }
            }
        };
    }
    /**
     * Only PURCHASED subscriptions are acknowledged; PENDING and UNSPECIFIED_STATE are only
     * logged, and an already acknowledged purchase returns with no pay result at all. This path
     * does not consume the purchase or send it to the payment server.
     */
    private void handlSubPurchase(Purchase purchase) {
        LogD("acknowledgePurchase：====" + purchase.getPurchaseToken());
        //如果状态是已购买的话再处理，否则不管
        LogD("获取订阅的状态===" + purchase.getPurchaseState());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //处理已购商品
            LogD("google subs pay success");

            //订阅商品需要确认
            if (purchase.isAcknowledged()) {
                //已经验证过就返回
                return;
            }

            acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            LogD("acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            // Code 0 "Pay Success" is sent only after Google Play confirms the
                            // acknowledgement; any other code becomes failure code 5 with the
                            // number in the message.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                IAPOnlineGoogle.payResult(0, "Pay Success");
                            } else {
                                IAPOnlineGoogle.payFaileResult(5, "sdk error code is " + billingResult.getResponseCode());
                            }
                        }
                    });
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            //处理未知状态
            LogD("SUBS  UNSPECIFIED_STATE");
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            //处理待购状态
            LogD("SUBS  PENDING");
        }
    }


    //消耗品
    private static void consumePurchaseAndSetOrderId(Purchase purchase, final String mOrderId) {
        // The token identifies this one purchase; consuming it lets the same product be bought
        // again.
        String purchaseToken = purchase.getPurchaseToken();
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // The start time is written before the async call and the end time inside its callback, so
        // the pair spans the consume round trip.
        mConsumeStart = String.valueOf(System.currentTimeMillis());
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                mConsumeEnd = String.valueOf(System.currentTimeMillis());
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                // The consume response code is only logged; handlePurchase runs next whatever it
                // is.
                LogD("responseCode:" + responseCode);
                LogD("debugMessage:" + debugMessage);
                LogD("mOrderId:" + mOrderId);
                LogD("string:" + outToken);
                handlePurchase(purchase, mOrderId, false);
            }
        });
    }


    //公用代码
    private static void handlePurchase(Purchase purchase, String mOrderId, boolean reissue) {

        //如果商品状态不是已支付状态，则不进入回调rsdk服务器步骤
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // A purchase that is not PURCHASED goes on only if it is already acknowledged; a
            // PENDING, unacknowledged purchase stops here with no callback.
            if (!purchase.isAcknowledged())
                return;
        }

        //判断CP是否传入了自定义的自己生成的订单号，如果传入了，则就用CP的订单号。
        String str = "";
        String cpOrderId = "";
        try {
            str = purchase.getOriginalJson();
            JSONObject jsonObject = new JSONObject(str);
            cpOrderId = jsonObject.optString("obfuscatedAccountId");
            if (!cpOrderId.isEmpty()) {
                LogD("obfuscatedAccountId:" + cpOrderId);
                mOrderId = cpOrderId;
            }
            // str is reused: it first holds the whole JSON and then the productId, and it becomes
            // "" if parsing fails, in which case the price lookup is made for an empty product id.
            str = jsonObject.optString("productId");
        } catch (JSONException e) {
            e.printStackTrace();
            str = "";
        }
        String purchaseToken = purchase.getPurchaseToken();
        String unSignPurchaseData = purchase.getOriginalJson();
        String developerPayload = purchase.getDeveloperPayload();
        String purchaseSignature = purchase.getSignature();
        LogD("purchaseToken:" + purchaseToken);
        LogD("OriginalJson:" + unSignPurchaseData);
        LogD("developerPayload:" + developerPayload);
        LogD("purchaseSignature:" + purchaseSignature);

        // mPayAmount is shared static state that queryPriceAndPurchase also writes; whatever
        // non-empty value it holds at this moment is the amount sent, and only an empty value
        // triggers a lookup.
        if ("".equals(IAPOnlineGoogle.mPayAmount)) {
            //从googlePlay请求商品价格
            queryPriceAndPurchase(str, mOrderId, purchase, reissue);
        } else {
            //发送支付的结果给server
            sendGPPayResult(unSignPurchaseData, purchaseToken, purchaseSignature, mOrderId, reissue);
        }
    }

    /**
     * productId is the one taken from the purchase JSON. The method stores that
     * product's in-app price in IAPOnlineGoogle.mPayAmount, then sends the report. Failure codes
     * are 5 (105 on reissue) when the client is not ready, and 4 (104) when no returned product
     * matches.
     */
    private static void queryPriceAndPurchase(String productId, String orderId, Purchase purchase, boolean reissue) {
        // This list is used only by the older SkuDetails query below; the ProductDetails branch
        // builds its own product list.
        ArrayList<String> productIds = new ArrayList<>();
        productIds.add(productId);
        //判断当前google play 服务是否是OK的
        if (!billingClient.isReady()) {
            if (!reissue) {
                IAPOnlineGoogle.payFaileResult(5, "billing client not ready");
            }
            if (reissue) {
                IAPOnlineGoogle.payFaileResult(105, "billing client not ready");
            }
            return;
        }
        //判断是否支持商品详情查询
        BillingResult isSupport = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        // For a feature-check result other than OK or FEATURE_NOT_SUPPORTED, no query is made and
        // no result is reported.
        if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .build();
            productList.add(product);
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    // A null list returns without any failure callback; an empty list falls
                    // through to the "amount not exists" failure.
                    if (list == null) return;
                    for (ProductDetails details : list) {
                        if (productId.equals(details.getProductId())) {
                            // The one-time offer details are read without a null check, which
                            // holds because the query asks only for "inapp" products.
                            long priceAmountMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                            // Converts micros to whole currency units using float arithmetic, e.g.
                            // 1990000 micros / 1000000f = 1.99, stored as "1.99"; a float keeps
                            // about seven significant digits.
                            IAPOnlineGoogle.mPayAmount = String.valueOf(priceAmountMicros / 1000000f);
                            sendGPPayResult(purchase.getOriginalJson(), purchase.getPurchaseToken(), purchase.getSignature(), orderId, reissue);
                            return;
                        }
                    }
                    //走到这里说明amount的获取失败，传出失败
                    if (!reissue) {
                        IAPOnlineGoogle.payFaileResult(4, productId + " amount not exists");
                    }
                    if (reissue) {
                        IAPOnlineGoogle.payFaileResult(104, productId + " amount not exists");
                    }
                }
            });

        } else if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {   //如果无效，就使用该版本已经Deprecated的方法查询详情
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(productIds).setType("inapp");
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (list == null) return;
                    for (SkuDetails details : list) {
                        if (productId.equals(details.getSku())) {
                            long priceAmountMicros = details.getPriceAmountMicros();
                            IAPOnlineGoogle.mPayAmount = String.valueOf(priceAmountMicros / 1000000f);
                            sendGPPayResult(purchase.getOriginalJson(), purchase.getPurchaseToken(), purchase.getSignature(), orderId, reissue);
                            return;
                        }
                    }
                    if (!reissue) {
                        IAPOnlineGoogle.payFaileResult(4, productId + " amount not exists");
                    }
                    if (reissue) {
                        IAPOnlineGoogle.payFaileResult(104, productId + " amount not exists");
                    }
                }
            });
        }
    }

    //固化
    //未上报成功订单缓存，用于重新上报
    private static SharedPreferences localPaymentInfo;

    /**
     * Returns the map of order id to stored report JSON kept under "unconsumedProductInfo" in the
     * "paymentInfo" file. Returns null when nothing is stored, the value is empty or it does not
     * parse. IAPOnlineGoogle.mActivity must be set before this runs.
     */
    public static JSONObject getPurchaseInfoFormSharedPerfences() {
        LogD("getPurchaseInfoFormSharedPerfences invoked!");
        SharedPreferences paymentInfo = IAPOnlineGoogle.mActivity.getSharedPreferences("paymentInfo", Context.MODE_PRIVATE);
        JSONObject jsonObject = null;
        String unconsumeProductInfo = paymentInfo.getString("unconsumedProductInfo", "");
        if (!unconsumeProductInfo.isEmpty()) {
            try {
                jsonObject = new JSONObject(unconsumeProductInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Adds the report to the stored map, or starts a new map; JSONObject.put replaces an existing
     * entry, so saving the same order id twice keeps only the later report.
     */
    public static void savePurchaseInfo2SharedPerfences(String orderId, String purchaseInfo) {
        LogD("savePurchaseInfo2SharedPerfences invoked! orderId:" + orderId);
        LogD("savePurchaseInfo2SharedPerfences invoked! purchaseInfo:" + purchaseInfo);
        JSONObject purchaseInfoSet = getPurchaseInfoFormSharedPerfences();
        if (purchaseInfoSet != null) {
            try {
                purchaseInfoSet.put(orderId, purchaseInfo);
                LogD("purchaseInfoSet size:" + purchaseInfoSet.length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                purchaseInfoSet = new JSONObject();
                purchaseInfoSet.put(orderId, purchaseInfo);
                LogD("purchaseInfoSet size:" + 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // apply writes to disk in the background, but later reads through SharedPreferences in
        // this process see the new value at once.
        localPaymentInfo = IAPOnlineGoogle.mActivity.getSharedPreferences("paymentInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localPaymentInfo.edit();
        editor.putString("unconsumedProductInfo", purchaseInfoSet.toString());
        editor.apply();
    }

    /**
     * Removes one order id and rewrites the map; an id that is not present leaves the contents
     * unchanged, and an empty or unparseable store is left as is.
     */
    public static void deletePurchaseInfoFromSharePerfences(String orderId) {
        LogD("deletePurchaseInfoFromSharePerfences invoked! orderId:" + orderId);
        SharedPreferences paymentInfo = IAPOnlineGoogle.mActivity.getSharedPreferences("paymentInfo", Context.MODE_PRIVATE);
        String unconsumeProductInfo = paymentInfo.getString("unconsumedProductInfo", "");
        if (!unconsumeProductInfo.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(unconsumeProductInfo);
                jsonObject.remove(orderId);
                SharedPreferences.Editor editor = paymentInfo.edit();
                editor.putString("unconsumedProductInfo", jsonObject.toString());
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Result codes are 0 or 100 on success, 1 or 101 on a network error, 2 or 102 when the server
     * status is not "ok", and 3 or 103 when the response cannot be parsed; the higher number is
     * used when reissue is set.
     */
    public static void sendGPPayResult(String unSignPurchaseData, String purchaseToken, String purchaseSignature, final String mOrderId, final boolean reissue) {
        String googlePrice = IAPOnlineGoogle.mPayAmount;
        Log.e(LOG_TAG, "sendGPPayResult purchaseData---》 " + unSignPurchaseData);
        Log.e(LOG_TAG, "amount = " + googlePrice);
        JSONObject temp = new JSONObject();
        try {
            temp.put("amount", googlePrice);
            temp.put("data", unSignPurchaseData);
            temp.put("signature", purchaseSignature);
            temp.put("orderId", mOrderId);
            temp.put("currency", GoogleWrapper.getInstance().getCurrency());
            temp.put("purchasedCallbackTime", mPurchasedCallbackTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored before the request is sent, so a report lost to a network error or to the app
        // closing stays on disk and is picked up by reissue on the next successful setup.
        savePurchaseInfo2SharedPerfences(mOrderId, temp.toString());
        // The amount and currency are read once at the start of this method, so the server request
        // and the stored record carry the same values.
        Hashtable<String, String> param = GoogleWrapper.getPaymentInfoToRSDKServer(googlePrice, GoogleWrapper.getInstance().getCurrency(), unSignPurchaseData, purchaseSignature, mOrderId, mPurchasedCallbackTime);
        IAPWrapper.sendPaymentToServer(IAPOnlineGoogle.mActivity, param, true, new SdkHttpListener() {
            @Override
            public void onError() {
                LogD("-------------------error---------------------");
                if (!reissue) {
                    IAPOnlineGoogle.payFaileResult(1, "server status fail");
                }
                if (reissue) {
                    IAPOnlineGoogle.payFaileResult(101, "server status fail");
                }
            }

            @Override
            public void onResponse(String response) {
                IAPOnlineGoogle.LogD("sent:" + response);
                try {
                    JSONObject jsonpObject = new JSONObject(response);
                    String paymentStatus = jsonpObject.optString("status");
                    // Any status other than exactly "ok" counts as a failure, and its "msg" field
                    // is passed to the failure callback.
                    if (paymentStatus.equals("ok")) {
                        if (!reissue) {
                            IAPOnlineGoogle.payOkResult(0, mOrderId);
                        }
                        if (reissue) {
                            IAPOnlineGoogle.payOkResult(100, mOrderId);
                            //上报订单状态给游戏
                            String tradeSeq = "";
                            try {
                                JSONObject jsonObject = new JSONObject(unSignPurchaseData);
                                tradeSeq = jsonObject.optString("obfuscatedProfileId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Hashtable<String, String> reportInfo = new Hashtable<>();
                            reportInfo.put("orderId", tradeSeq);
                            reportInfo.put("status", "d");
                            IAPOnlineGoogle.reportInfoToGame(mContext, reportInfo);
                        }
                        // Deletes by the orderId the server echoes back, not by mOrderId; if the
                        // server leaves it out, optString gives "" and only an entry stored under
                        // "" is removed.
                        deletePurchaseInfoFromSharePerfences(jsonpObject.optString("orderId"));
                    } else {
                        if (!reissue) {
                            IAPOnlineGoogle.payFaileResult(2, jsonpObject.optString("msg"));
                        }
                        if (reissue) {
                            IAPOnlineGoogle.payFaileResult(102, jsonpObject.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!reissue) {
                        IAPOnlineGoogle.payFaileResult(3, e.getMessage());
                    }
                    if (reissue) {
                        IAPOnlineGoogle.payFaileResult(103, e.getMessage());
                    }
                }
            }
        });
    }

    //补发到游戏服务器
    public static void handleReissue() {
        reissue();
        cleanUnconsumedProduct(true);
    }

    /**
     * Sends each stored report to IAPOnlineGoogle.sendLocalPaymentOrder and leaves the stored map
     * as it is; entries are removed only elsewhere, when a server answers "ok".
     */
    public static void reissue() {
        //未上报成功的商品重新上报
        LogD("reissue invoked!");
        JSONObject unconsumeProductInfo = getPurchaseInfoFormSharedPerfences();
        if (unconsumeProductInfo != null && unconsumeProductInfo.length() > 0) {
            LogD("unconsumeProductInfo : " + unconsumeProductInfo.toString());
            Iterator<String> keys = unconsumeProductInfo.keys();
            String key;
            //每个key代表一个需要重新上报的订单
            while (keys.hasNext()) {
                key = keys.next();
                LogD("key : " + key);
                try {
                    String unconsumePurchaseInfo = unconsumeProductInfo.optString(key);
                    LogD("unconsumePurchaseInfo : " + unconsumePurchaseInfo);
                    if (!unconsumePurchaseInfo.isEmpty()) {
                        JSONObject jsonObjectValue = new JSONObject(unconsumePurchaseInfo);
                        // getString throws when a field is missing; the catch below skips only
                        // that entry and the loop moves on to the next key.
                        String mPayAmount = jsonObjectValue.getString("amount");
                        String currency = jsonObjectValue.getString("currency");
                        String purchaseData = jsonObjectValue.getString("data");
                        String purchaseSignature = jsonObjectValue.getString("signature");
                        String mOrderId = jsonObjectValue.getString("orderId");
                        // Amount, data, signature and order id must all be non-empty, but currency
                        // may be empty; an incomplete entry is logged and stays stored.
                        if (!mPayAmount.equals("") && !purchaseData.equals("") && !purchaseSignature.equals("") && !mOrderId.equals("")) {
                            LogD("params is complete");
                            IAPOnlineGoogle.sendLocalPaymentOrder(mPayAmount, currency, purchaseData, purchaseSignature, mOrderId, "");
                        } else {
                            LogD("something is empty~");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Consumes every in-app purchase Google Play still lists as owned and reports each one through
     * handlePurchase with an empty order id. Only the "inapp" type is queried, so subscriptions
     * are never consumed here. Nothing happens when the client is missing or not ready, and also
     * when the feature check returns a code other than OK or FEATURE_NOT_SUPPORTED.
     */
    public static void cleanUnconsumedProduct(final boolean reissue) {
        //没有重发的商品先完成消耗
        Log.d(LOG_TAG, "cleanUnconsumedProduct invoked!");
        if (null == billingClient || !billingClient.isReady()) {
            Log.e(LOG_TAG, "billingClient is null or not ready~");
            return;
        }
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        int supportResponseCode = billingResult.getResponseCode();
        LogD("payInSDK 设备是否支持商品查询: " + supportResponseCode);
        if (supportResponseCode == BillingClient.BillingResponseCode.OK) {
            //如果支持，使用新接口查询
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build();
            IAPOnlineGoogle.LogD("cleanUnconsumedProduct queryType: " + queryPurchasesParams);
            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseDataList) {
                    DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "onQueryPurchasesResponse");
                    Log.d(LOG_TAG, "purchaseDataList.size = " + purchaseDataList.toString());
                    // An empty list means there is nothing to clean up, so no consume or report
                    // follows.
                    if (purchaseDataList.size() <= 0) {
                        return;
                    }
                    Log.d(LOG_TAG, "purchaseDataList.size = " + purchaseDataList.size());
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        final Purchase purchase = purchaseDataList.get(i);
                        final String purchaseToken = purchase.getPurchaseToken();
                        Log.d(LOG_TAG, "cleanUnconsumedProduct: " + i + " token:" + purchase);
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchaseToken)
                                        .build();
                        // Each purchase in the loop overwrites the shared start time, so with
                        // several purchases the report for one may carry another's timestamps.
                        mConsumeStart = String.valueOf(System.currentTimeMillis());
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                mConsumeEnd = String.valueOf(System.currentTimeMillis());
                                DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "onConsumeResponse");
                                int responseCode = billingResult.getResponseCode();
                                String debugMessage = billingResult.getDebugMessage();
                                LogD("responseCode:" + responseCode);
                                LogD("debugMessage:" + debugMessage);
                                LogD("mOrderId:" + "");
                                LogD("string:" + outToken);
                                handlePurchase(purchase, "", reissue);
                            }
                        });
                    }
                }
            });
        } else if (supportResponseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            // Uses the string-type query overload for devices where the ProductDetails feature
            // check returns FEATURE_NOT_SUPPORTED; the handling after the query is the same as in
            // the branch above.
            billingClient.queryPurchasesAsync("inapp",
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseDataList) {
                            DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "onQueryPurchasesResponse");
                            Log.d(LOG_TAG, "purchaseDataList.size = " + purchaseDataList.toString());
                            if (purchaseDataList.size() <= 0) {
                                return;
                            }
                            Log.d(LOG_TAG, "purchaseDataList.size = " + purchaseDataList.size());
                            for (int i = 0; i < purchaseDataList.size(); i++) {
                                final Purchase purchase = purchaseDataList.get(i);
                                final String purchaseToken = purchase.getPurchaseToken();
                                Log.d(LOG_TAG, "cleanUnconsumedProduct: " + i + " token:" + purchase);
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchaseToken)
                                                .build();
                                mConsumeStart = String.valueOf(System.currentTimeMillis());
                                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                        mConsumeEnd = String.valueOf(System.currentTimeMillis());
                                        DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "onConsumeResponse");
                                        int responseCode = billingResult.getResponseCode();
                                        String debugMessage = billingResult.getDebugMessage();
                                        LogD("responseCode:" + responseCode);
                                        LogD("debugMessage:" + debugMessage);
                                        LogD("mOrderId:" + "");
                                        LogD("string:" + outToken);
                                        handlePurchase(purchase, "", reissue);
                                    }
                                });
                            }
                        }
                    }
            );
        }
    }

    /**
     * Asks for the in-app purchase history and, on OK with a non-null list, only logs each record;
     * nothing is stored or reported.
     */
    private static void queryPurchaseHistoryAsync() {

        billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                    for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                        LogD("purchase:" + purchase);
                    }
                }
            }
        });
    }


    /**
     * Logs the number of purchases; in this class it is called only from the OK branch of the
     * purchase listener, with a null list.
     */
    private void processPurchases(List<Purchase> list) {
        if (list != null) {
            Log.d(LOG_TAG, "processPurchases: " + list.size() + " purchase(s)");
        } else
            Log.d(LOG_TAG, "processPurchases: with no purchases");
        if (isUnchangedPurchaseList(list)) {
            Log.d(LOG_TAG, "processPurchases: Purchase list has not changed");
            return;
        }
    }

    private boolean isUnchangedPurchaseList(List<Purchase> purchaseList) {
        return false;
    }

    /**
     * Read by sendGPPayResult for each report and stored record; "" until setCurrency is called.
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns the value set from cpInfo "google_reissue_dialog_show" in initSDK: false only when
     * that key was exactly "false", otherwise true.
     */
    public boolean getReissueDialogShow() {
        return cfgReissueDialogShow;
    }
}
