/*
 * Connects a game's purchase requests to Google Play Billing: it loads product details for
 * one-time and subscription items, gets an order id from the game server, opens the Play purchase
 * screen and reports every outcome through IAPWrapper. A payment goes from payForProduct to
 * checkPayement, which may ask the user first, then to getPayOrderId and payInSDK. payInSDK opens
 * the billing flow from cached details, or calls getSkuDetail, whose listener opens it once fresh
 * details arrive. Static fields hold the shared state: the billing client, the cached detail lists
 * filled by the response listeners, and the two order ids that every flow passes as its account
 * and profile ids. Each path checks isFeatureSupported(PRODUCT_DETAILS) to choose between the
 * ProductDetails API and the older SkuDetails API. After a flow opens, a main-thread timer asks
 * GoogleWrapper to clean up unconsumed purchases several more times.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pttracker.engine.controller.DataHandle;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.WrapperUtil;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.java.RSDKIAP;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static, so the response listeners and the static result helpers act on the
 * activity and adapter of whichever instance was constructed last.
 */
public class IAPOnlineGoogle implements InterfaceIAP {
    private static final String LOG_TAG = "IAPOnlineGoogle";

    /**
     * Taken from GoogleWrapper before each query or launch. billingConnection builds its own
     * client only when the wrapper returns none.
     */
    public static BillingClient mBillingClient;
    /**
     * Set to this in the constructor. payResult passes it to IAPWrapper.onPayResult, so every
     * static result helper reports through the newest instance.
     */
    public static InterfaceIAP mAdapter;
    /**
     * The constructor casts its Context to Activity, so building this class with a non-Activity
     * context throws ClassCastException.
     */
    public static Activity mActivity;

    // 订阅商品详情
    public static List<ProductDetails> mSubsProductDetailsList;

    // 单个商品详情
    public static List<ProductDetails> mProductDetailsList;

    // 旧版本订阅商品信息
    public static List<SkuDetails> mSubsSkuDetailsList;

    // 旧版本商品信息
    public static List<SkuDetails> mSkuDetailsList;

    public static String privateOrderId = "";

    private String SkuId = "";
    private String platform_product_id = "";
    private Context mContext;
    /**
     * Private and only ever incremented, so retryConnection retries at most once for the life of
     * the process.
     */
    private static int mRetryCount;
    /**
     * Read from GoogleWrapper in billingConnection. It only matters when a fallback BillingClient
     * has to be built there.
     */
    public static PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * These strings go both to Product.setProductType and to SkuDetailsParams.setType, so they
     * must match the billing library's "inapp" and "subs" product types.
     */
    public static final String inappType = "inapp";  //单个商品
    public static final String subsType = "subs";  // 订阅商品

    /**
     * mActivity and mAdapter are set before configDeveloperInfo runs, because the init callbacks
     * end in payResult, which needs mAdapter.
     */
    public IAPOnlineGoogle(Context context) {
        mActivity = (Activity) context;
        mContext = context;
        mAdapter = this;
        Hashtable<String, String> curCPInfo = Wrapper.getDeveloperInfo();
        configDeveloperInfo(curCPInfo);
    }

    /**
     * Server order id received in getPayOrderId. It is also saved under "RSDKOrderId", reset to ""
     * when the order request fails, and sent as the account id of every one-time billing flow.
     */
    public static String mOrderId = "";
    /**
     * Unformatted product of price, count and exchange rate. For example, a price of 2 with a
     * count of 3 and a rate of 7 gives "42.0".
     */
    public static String mPayAmount = "";

    /**
     * Hands out the current id once and then resets it to "", so a second call returns "". A null
     * id also yields "".
     */
    public static String getmOrderIdThenClear() {

        if (mOrderId == null) {
            return "";
        }
        String tmpId = mOrderId;
        mOrderId = "";
        return tmpId;
    }

    /**
     * Unlike getmOrderIdThenClear, this leaves mOrderId unchanged.
     */
    @Override
    public String getOrderId() {
        return mOrderId;
    }

    /**
     * The plugin id, plugin version and SDK version all come from the GoogleWrapper singleton.
     */
    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return GoogleWrapper.getInstance().getPluginId();
    }

    /**
     * 获取内购插件信息
     */
    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return GoogleWrapper.getInstance().getPluginVersion();

    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return GoogleWrapper.getInstance().getSDKVersion();
    }

    public void handleReissue() {
        GoogleWrapper.handleReissue();
    }

    //查询商品详细信息
    public void reqProducts(String skuList) {
        // Builds both kinds of listener with the same id list. billingConnection uses whichever
        // one the device's feature support selects, and the results come back through
        // IAPWrapper.onCustomFunctionResult.
        Log.e(LOG_TAG, "reqProducts");
        billingConnection(skuList, inappType, "reqProducts", new ReqProductSkuDetailsResponseListener(skuList, "reqProducts"), new PayProductDetailsResponseListener(skuList, "reqProducts"));
    }

    //查询订阅商品详细信息
    public void reqProductSubs(String skuList) {
        // Same path as reqProducts, but with the subscription type, so the listeners fill the
        // subscription lists instead.
        Log.e(LOG_TAG, "Subs Product");
        billingConnection(skuList, subsType, "reqProductSubs", new ReqProductSkuDetailsResponseListener(skuList, "reqProductSubs"), new PayProductDetailsResponseListener(skuList, "reqProductSubs"));
    }

    /**
     * Turns a JSON array string of product ids into a list for the SkuDetails query. Init and
     * network failures are only traced and do not stop it. A parse error returns what was
     * collected before it: '["a",1]' gives ["a"], because the cast of 1 to String throws and the
     * generic catch swallows it.
     */
    private ArrayList<String> getProductJson(String skuList) {
        ArrayList<String> currentSkuList = new ArrayList<>();
        if (!GoogleWrapper.getInstance().isInited()) {
            DataHandle.DataHandleErrorCode eGoogle_Init_Fail = DataHandle.DataHandleErrorCode.GOOGLE_INIT_FAIL;
            DataHandle.traceGooglePay(eGoogle_Init_Fail.value, eGoogle_Init_Fail.name(), "IAPOnlineGoogle_getProductJson");
        }

        if (!GoogleWrapper.getInstance().networkReachable(mContext)) {
            DataHandle.DataHandleErrorCode eNetwork_Not_Available = DataHandle.DataHandleErrorCode.NETWORK_NOT_AVAILABLE;
            DataHandle.traceGooglePay(eNetwork_Not_Available.value, eNetwork_Not_Available.name(), "IAPOnlineGoogle_getProductJson");
        }

        try {
            jsonArray = new JSONArray(skuList);
            for (int i = 0; i < jsonArray.length(); i++) {
                currentSkuList.add((String) jsonArray.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentSkuList;
    }

    /**
     * Builds ProductDetails query entries from the same JSON id list, each with the given type.
     * For example, '["gold"]' with "inapp" gives one Product for gold of type inapp. On bad JSON
     * it returns the entries built so far, which may be none.
     */
    private List<QueryProductDetailsParams.Product> gameProductInfo(String sku, String type) {
        LogD("gameProductInfo: ");
        if (!GoogleWrapper.getInstance().isInited()) {
            DataHandle.DataHandleErrorCode eGoogle_Init_Fail = DataHandle.DataHandleErrorCode.GOOGLE_INIT_FAIL;
            DataHandle.traceGooglePay(eGoogle_Init_Fail.value, eGoogle_Init_Fail.name(), "IAPOnlineGoogle_gameProductInfo");
        }

        if (!GoogleWrapper.getInstance().networkReachable(mContext)) {
            DataHandle.DataHandleErrorCode eNetwork_Not_Available = DataHandle.DataHandleErrorCode.NETWORK_NOT_AVAILABLE;
            DataHandle.traceGooglePay(eNetwork_Not_Available.value, eNetwork_Not_Available.name(), "IAPOnlineGoogle_gameProductInfo");
        }

        ArrayList<QueryProductDetailsParams.Product> productInfoList = new ArrayList<>();
        try {
            JSONArray skuProductArray = new JSONArray(sku);
            for (int i = 0; i < skuProductArray.length(); i++) {
                LogD("gameProductInfo: " + skuProductArray.get(i).toString());
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId((String) skuProductArray.get(i)).setProductType(type).build();
                productInfoList.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productInfoList;
    }


    /**
     * Prepares both query forms before connecting. The ProductDetails type comes from requestType
     * ("reqProducts" means inapp, anything else means subs), while skutypeAndSubsType is used only
     * by the SkuDetails query. It starts a new connection on every call and sends the query only
     * after setup reports OK.
     */
    private void billingConnection(String skuList, String skutypeAndSubsType, String requestType, SkuDetailsResponseListener skuDetailsResponseListener, ProductDetailsResponseListener productDetailsResponseListener) {
        if (!TextUtils.isEmpty(skuList)) {
            LogD("billingConnection skuList --->" + skuList);
        }
        LogD("billingConnection productType --->" + requestType);

        List<QueryProductDetailsParams.Product> productItemList;
        List<String> productSkuList;

        if (requestType.equals("reqProducts")) {
            productItemList = gameProductInfo(skuList, inappType);
        } else {
            productItemList = gameProductInfo(skuList, subsType);
        }
        //传入类转化
        productSkuList = getProductJson(skuList);
        // Reusing the wrapper's client keeps its purchase listener in place, so completed
        // purchases reach the same handler as the rest of the SDK.
        mBillingClient = GoogleWrapper.getInstance().getBillingClient();
        purchasesUpdatedListener = GoogleWrapper.getInstance().getPurchasesUpdatedListener();

        //为空时，构建BillingClient
        if (mBillingClient == null) {
            // Pending purchases are enabled and the wrapper's listener is attached, so purchases
            // made through this fallback client are routed the same way.
            mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        }

        mBillingClient.startConnection(new BillingClientStateListener() {

            //连接是否成功
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle_onBillingSetupFinished");
                // A setup result other than OK is only traced. No retry or callback follows from
                // this branch.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {// 连接成功
                    Log.d(LOG_TAG, "billingClient ServiceConnected is true");

                    // OK leads to the ProductDetails query and FEATURE_NOT_SUPPORTED to the
                    // SkuDetails query. Any other response code sends no query at all.
                    final BillingResult isSupport = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                    LogD("billingConnection 设备是否支持商品查询: " + isSupport.getResponseCode());
                    if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // retryConnection passes null for the listener kind it is not retrying. If
                        // the device needs that kind, the query is only traced and skipped.
                        if(productDetailsResponseListener == null) {
                            DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle_productDetailsResponseListener is null onBillingSetupFinished");
                            return;
                        }
                        DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle" + "_" +productDetailsResponseListener.getClass().getSimpleName() + "_onBillingSetupFinished");
                        QueryProductDetailsParams.Builder productDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();
                        productDetailsParamsBuilder.setProductList(productItemList).build();
                        mBillingClient.queryProductDetailsAsync(productDetailsParamsBuilder.build(), productDetailsResponseListener);
                    } else if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {

                        if(skuDetailsResponseListener == null) {
                            DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle_skuDetailsResponseListener is null onBillingSetupFinished");
                            return;
                        }
                        DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle"+"_"+skuDetailsResponseListener.getClass().getSimpleName() + "_onBillingSetupFinished");
                        //申请查询参数
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        // The SkuDetails query uses the caller's type string, not one derived from
                        // requestType.
                        params.setSkusList(productSkuList).setType(skutypeAndSubsType);
                        // 进行查询
                        mBillingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //与google断开链接
                LogE("onBillingServiceDisconnected——IAP", null);
                // The trace names the ProductDetails listener when one is present, otherwise the
                // SkuDetails listener, otherwise both as null. No reconnection is attempted here.
                if (productDetailsResponseListener != null) {
                    DataHandle.traceGooglePay(DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.value, DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.name(), "IAPOnlineGoogle" + "_" +productDetailsResponseListener.getClass().getSimpleName() + "_onBillingServiceDisconnected");
                }else if (skuDetailsResponseListener != null) {
                    DataHandle.traceGooglePay(DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.value, DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.name(),"IAPOnlineGoogle" +"_"+ skuDetailsResponseListener.getClass().getSimpleName() + "_onBillingServiceDisconnected");
                }else {
                    DataHandle.traceGooglePay(DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.value, DataHandle.DataHandleErrorCode.BILLING_SERVICE_DISCONNECTED.name(),"IAPOnlineGoogle_skuDetailsResponseListenerAndproductDetailsResponseListener_is_null_onBillingServiceDisconnected");
                }
            }
        });
    }

    /**
     * Retries a failed detail query once, and only for transient codes while the client is not
     * connecting or connected. For example, a SERVICE_UNAVAILABLE result with the client
     * disconnected starts both an inapp and a subs query with the same listener, then sets
     * mRetryCount to 1. Later failures then return at the first check.
     */
    private void retryConnection(String skuList,BillingResult billingResult,SkuDetailsResponseListener skuDetailsResponseListener,ProductDetailsResponseListener productDetailsResponseListener,String reponseListenerName){
        //向Google Play请求商品详情失败进行的重试处理
        if (mRetryCount > 0) {
            return;
        }

        // mBillingClient was assigned in billingConnection before the query whose failure led
        // here.
        int connectionState = mBillingClient.getConnectionState();

        DataHandle.traceGooglePay(-96,"RetryCount:"+ mRetryCount +"#ConnectionState:"+connectionState+"#BillingResultCode:"+billingResult.getResponseCode(),"retryConnection");
        // 当前正在尝试连接Google Play或已连接
        if (connectionState == BillingClient.ConnectionState.CONNECTING || connectionState == BillingClient.ConnectionState.CONNECTED) {
            Log.d(LOG_TAG, "retryConnection: Current state is CONNECTING or CONNECTED, return");
            return;
        }

        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                // Each retry repeats both product types with one listener. The listener's own
                // responseType still decides which cached list the results fill.
                if (reponseListenerName.equals("skuDetails")) {
                    billingConnection(skuList, inappType, "reqProducts", skuDetailsResponseListener, null);
                    billingConnection(skuList, subsType, "reqProductSubs", skuDetailsResponseListener, null);
                } else {
                    Log.d(LOG_TAG, "retryConnection: " + reponseListenerName);
                    billingConnection(skuList, inappType, "reqProducts", null, productDetailsResponseListener);
                    billingConnection(skuList, subsType, "reqProductSubs", null, productDetailsResponseListener);
                }
                // billingConnection returns once startConnection is called, so the counter is
                // raised before either retried query answers.
                ++mRetryCount;
                Log.w(LOG_TAG, "retryConnection: need connect");
                break;
            // These codes are treated as not fixable by reconnecting and are only logged.
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.w(LOG_TAG, "retryConnection: need not connect");
                break;
            default:
                Log.wtf(LOG_TAG, "retryConnection: unexpected failure");
        }

    }

    /**
     * Returns milliseconds since the epoch, or 0 for a null date.
     */
    public Long getTimestamp(Date purchaseTime) {
        if (purchaseTime == null) {
            return Long.valueOf(0);
        } else {
            return Long.valueOf(purchaseTime.getTime());
        }
    }

    /**
     * Fallback when payInSDK finds no cached details for the product. It wraps the single id in a
     * JSON array (for example "gem_100" becomes '["gem_100"]') and queries with pay listeners,
     * which open the billing flow for the first item returned.
     */
    private void getSkuDetail(String productId) {
        Log.d("LOG_TAG", "getSkuDetail invoked！");
        Log.d("LOG_TAG", productId);
        List<String> productIds = new ArrayList<String>();
        productIds.add(productId);
        JSONArray skuProductArray = null;
        try {
            skuProductArray = new JSONArray();
            skuProductArray.put(productId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogD("getSkuDetail: "+skuProductArray);
        // The type is fixed to one-time products, so this path never serves subscriptions.
        billingConnection(skuProductArray.toString(), IAPOnlineGoogle.inappType, "reqProducts", new PaySkuDetailsResponseListener(), new OldPayProductDetailsResponseListener());
    }

    /**
     * A non-empty saved purchase record means an earlier purchase was not delivered. Depending on
     * the wrapper's setting, the user is asked before continuing or the order proceeds at once.
     */
    private void checkPayement(Hashtable<String, String> productInfo) {
        JSONObject purchaseInfo = GoogleWrapper.getPurchaseInfoFormSharedPerfences();
        LogD("purchaseInfo : " + purchaseInfo);
        //检测到上次订单没有发货则调用补单
        if (purchaseInfo != null && purchaseInfo.length() > 0) {
            if (GoogleWrapper.getInstance().getReissueDialogShow()) {
                attentionPayment(productInfo);
            } else {
                getPayOrderId(productInfo);
            }
            // Runs right after the dialog is shown, and AlertDialog.show does not wait, so the
            // reissue starts whatever the user answers.
            GoogleWrapper.reissue();
        } else {
            getPayOrderId(productInfo);
        }
    }

    /**
     * Not cancelable, so the user must choose. Yes continues to the server order request, and No
     * ends the payment with result 2.
     */
    private void attentionPayment(final Hashtable<String, String> paymentHashtable) {
        // The style is looked up by resource name in the host app's package at run time.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, mActivity.getResources().getIdentifier("plugin_google_rstyles", "style", mActivity.getPackageName()));
        builder.setCancelable(false);
        builder.setMessage("You haven't got the items you bought last time,still continue to purchase?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getPayOrderId(paymentHashtable);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                payResult(2, "User cancel because last purchase was fail");
            }
        });

        builder.show();
    }

    /**
     * Sends a completed purchase to the game server. Success reports the server's order id,
     * deletes the saved purchase record and notifies the game's report address with status "d".
     * Codes 101, 102 and 103 mark a network error, a status other than "ok", and an unparseable
     * response.
     */
    public static void sendLocalPaymentOrder(String productId, String productName, String payData, final String price, String orderId, String serverId) {
        LogD("sendLocalPaymentOrder invoked! payData:" + payData);
        LogD("sendLocalPaymentOrder invoked! orderId:" + orderId);

        Hashtable<String, String> paymentHashtable = GoogleWrapper.getPaymentInfoToRSDKServer(productId, productName, payData, price, orderId, serverId);

        IAPWrapper.sendPaymentToServer(mActivity, paymentHashtable, false, new SdkHttpListener() {

            @Override
            public void onError() {
                LogD("-------------------error---------------------");
                payFaileResult(101, "server status fail");
            }

            @Override
            public void onResponse(String content) {
                LogD("sent:" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    String orderId = jsonObject.optString("orderId");
                    String status = jsonObject.optString("status");
                    if (status.equals("ok")) {
                        payOkResult(100, orderId);
                        // The record is deleted only after the server accepts it, so a failed send
                        // leaves it for checkPayement to find next time.
                        GoogleWrapper.deletePurchaseInfoFromSharePerfences(orderId);

                        String orderIdByJson = "";
                        try {
                            // If payData is not JSON, the report is still sent, with an empty
                            // orderId.
                            orderIdByJson = new JSONObject(payData).optString("obfuscatedProfileId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Hashtable<String, String> report = new Hashtable<String, String>();
                        report.put("orderId", orderIdByJson);
                        report.put("status", "d");
                        IAPOnlineGoogle.reportInfoToGame(mActivity, report);

                    } else {
                        payFaileResult(102, "server status not ok");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    payFaileResult(103, e.getMessage());
                }

            }
        });
    }

    @Override
    public void payForProduct(final Hashtable<String, String> productInfo) {
        // The pay state is reset before any check, so an early failure below starts from a clean
        // state.
        RSDKIAP.getInstance().resetPayState();
        // The checks run in order (init, client ready, network), and each failure ends with a pay
        // result before any server call.
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (!GoogleWrapper.getInstance().isInited()) {
                    payResult(1, "init fail");
                    return;
                }

                //连接google play服务器失败，不允许支付
                if (!GoogleWrapper.getInstance().getBillingClient().isReady()) {
                    LogD("inited failed!Google BillingClient is not ready!");
                    payResult(1, "inited failed,Google BillingClient is not ready!");
                    return;
                }

                if (!GoogleWrapper.getInstance().networkReachable(mContext)) {
                    payResult(3, "Network not available!");
                    return;
                }

                try {
                    // "Other" is an optional JSON string. isSubPay true goes straight to the
                    // subscription flow and skips both the undelivered-purchase check and the
                    // server order request. A malformed string ends with pay result 1.
                    String other = productInfo.get("Other");
                    if (other == null || other.equals("")) {
                        checkPayement(productInfo);
                    } else {
                        JSONObject mySubJson = new JSONObject(other);
                        boolean isSubPay = mySubJson.optBoolean("isSubPay");
                        if (isSubPay) {
                            pullSubsPay(productInfo);
                        } else {
                            checkPayement(productInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    payResult(1, e.getMessage());
                }
            }
        });
    }

    /**
     * Opens a subscription purchase from the cached subscription details, using the first offer of
     * the matching product. The account id is Server_Id and Role_Id joined by "_" (for example
     * "s1_42"), and the profile id is the sub-app id and Pid joined the same way. A missing list,
     * an uncached product or a client that is not ready all end silently, with no pay result.
     */
    private void pullSubsPay(Hashtable<String, String> productInfo) {
        String productId = productInfo.get("Product_Id");
        String roleId = productInfo.get("Role_Id");
        String pid = productInfo.get("Pid");
        String serverId = productInfo.get("Server_Id");
        String subAppId = RSDKPlatform.getInstance().getSubAppId();
        // Only fills the field when it is still null. An existing static client is kept.
        if (mBillingClient == null) {
            mBillingClient = GoogleWrapper.getInstance().getBillingClient();
        }
        BillingResult isSupport = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        LogD(" 拉起订阅支付页面 设备是否支持5.0商品查询: " + isSupport.getResponseCode());
        if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // 订阅商品列表为空，返回
            if (mSubsProductDetailsList == null) {
                // The list is filled only by reqProductSubs, so subscriptions can only be bought
                // after that query has succeeded.
                return;
            }
            LogD("5.0 拉起订阅");
            for (int i = 0; i < mSubsProductDetailsList.size(); i++) {
                ProductDetails productDetails = mSubsProductDetailsList.get(i);
                if (productId.equals(productDetails.getProductId())) {
                    // The currency is taken from the first pricing phase of the first offer.
                    GoogleWrapper.getInstance().setCurrency(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            new ArrayList<>();
                    LogD("pullSubsPay OfferToken: " + mSubsProductDetailsList.get(i).getSubscriptionOfferDetails().get(0).getOfferToken());
                    LogD("pullSubsPay ProductDetails: " + mSubsProductDetailsList.get(i));
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(mSubsProductDetailsList.get(i))
                                    .setOfferToken(mSubsProductDetailsList.get(i).getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build()
                    );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(serverId + "_" + roleId)
                            .setObfuscatedProfileId(subAppId + "_" + pid)
                            .build();
                    // Unlike payInSDK, no unconsumed-purchase timer is started here.
                    if (mBillingClient.isReady()) mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    break;
                }

            }
        } else if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            // 订阅商品列表为空，返回
            if (mSubsSkuDetailsList == null) {
                // The older API has its own cache, filled by ReqProductSkuDetailsResponseListener
                // for "reqProductSubs".
                return;
            }
            LogD("4.0 拉起订阅");
            for (int i = 0; i < mSubsSkuDetailsList.size(); i++) {
                SkuDetails skuDetails = mSubsSkuDetailsList.get(i);
                if (productId.equals(skuDetails.getSku())) {
                    GoogleWrapper.getInstance().setCurrency(skuDetails.getPriceCurrencyCode());
                    BillingFlowParams billingFlowParams =
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                                    .setObfuscatedAccountId(serverId + "_" + roleId)
                                    .setObfuscatedProfileId(subAppId + "_" + pid)
                                    .build();
                    if (mBillingClient.isReady()) mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    break;
                }

            }
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }


    /**
     * Starts SDK init on the main thread. Init success is reported as pay result 5, and a failure
     * callback or a false return from initSDK as 6.
     */
    private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
        LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILoginCallback mCallback = new ILoginCallback() {
                    @Override
                    public void onSuccessed(int i, String s) {
                        payResult(5, s);
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        payResult(6, s);
                    }
                };
                if (!GoogleWrapper.getInstance().initSDK(mContext, "IAPOnlineGoogle", curCPInfo, mAdapter, mCallback)) {
                    payResult(6, "initSDK false");
                }
            }
        });
    }

    /**
     * server端获取订单号
     * @param productInfo
     */
    private void getPayOrderId(Hashtable<String, String> productInfo) {
        // Product_Id, Product_Name, Product_Price, Product_Count, Role_Id, Role_Name and Server_Id
        // are required. Pid, Product_Type, Coin_Num and EXT may be absent.
        String productId = productInfo.get("Product_Id");
        String productName = productInfo.get("Product_Name");
        String productPrice = productInfo.get("Product_Price");
        String productCount = productInfo.get("Product_Count");

        String roleId = productInfo.get("Role_Id");
        String roleName = productInfo.get("Role_Name");
        String serverId = productInfo.get("Server_Id");
        String productType = productInfo.get("Product_Type");
        String goodCoinCount = productInfo.get("Coin_Num");
        String privateData = productInfo.get("Pid");
        String extJson = productInfo.get("EXT");

        // A missing Pid becomes "", which is later replaced with the wrapper's user id when one
        // exists.
        if (null == privateData) {
            privateData = "";
        }

        // Any missing required field ends the payment with result 4 before the server is
        // contacted.
        if (null == productId || null == productName || null == productPrice
                || null == productCount || null == roleId || null == roleName
                || null == serverId) {
            LogD("something is null");
            payResult(4, "something is null");
            return;
        }

        // EXT "Platform_Product_Id" overrides Product_Id when it is non-empty.
        String platformProductId = productId;
        if (extJson == null) {
            platformProductId = productId;
            extJson = "";
        } else {
            try {
                JSONObject jsonObject = new JSONObject(extJson);
                if (!"".equals(jsonObject.optString("Platform_Product_Id"))) {
                    platformProductId = jsonObject.optString("Platform_Product_Id");
                } else {
                    platformProductId = productId;
                }
                if (!TextUtils.isEmpty(jsonObject.optString("orderId"))) {
                    // An order id longer than 64 characters is only logged, so privateOrderId
                    // keeps its previous value.
                    if (jsonObject.optString("orderId").length() <= 64) {
                        privateOrderId = jsonObject.optString("orderId");
                    } else {
                        Log.d(LOG_TAG, " privateData orderId length Exceed 64 ---> " + jsonObject.optString("orderId"));
                    }
                }
            } catch (Exception e) {
                // Malformed EXT is ignored. The original string is still sent to the server as
                // EXT.
                e.printStackTrace();
            }
        }

        SkuId = platformProductId;
        // A count or price that is not a number throws NumberFormatException out of this method,
        // because neither parse is guarded here.
        int itemNum = Integer.parseInt(productCount);
        // A count below 1 is raised to 1, so "0" is charged as one item.
        if (itemNum < 1) {
            itemNum = 1;
        }

        //根据数量计算实际支付金额
        float pay = Float.parseFloat(productPrice);
        // A price below 0.01 is raised to 0.01 before it is multiplied by the count.
        if (pay < 0.01f) {
            pay = 0.01f;
        }
        pay = pay * itemNum;
        // Example: price "2", count "3" and exchange rate "7" give pay 6 and payRMB 42, which is
        // formatted below as "42.00".
        float payRMB = Float.parseFloat(GoogleWrapper.mRMB_Exchange) * pay;
        mPayAmount = "" + pay * Float.parseFloat(GoogleWrapper.mRMB_Exchange);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // DecimalFormat("0.00") always writes two decimals, so the server receives a string such
        // as "42.00".
        String payPriceStr = decimalFormat.format(payRMB);
        String priceCountStr = String.valueOf(itemNum);
        //打包要发送给服务器的信息
        productInfo.put("Product_Price", payPriceStr);
        // productInfo is changed in place. Price and count now hold the converted total and the
        // clamped count, and EXT is never null.
        productInfo.put("Product_Count", priceCountStr);
        productInfo.put("EXT", extJson);

        // An empty private data value falls back to the wrapper's user id, when there is one.
        if ("".equals(privateData) && GoogleWrapper.getInstance().getUserID() != null) {
            privateData = GoogleWrapper.getInstance().getUserID();
        }
        // Price, count and EXT here are the normalised values. productId stays the caller's id
        // even when a platform id was found in EXT.
        Hashtable<String, String> parameters = IAPWrapper.formatPayRequestData(payPriceStr, roleId, serverId, privateData, productId, productName, goodCoinCount, productType, priceCountStr, extJson);
        //设置商品的订单地址
        parameters.put("r_order_url", Wrapper.getSDKParm_r_order_url(GoogleWrapper.getInstance().getPluginName()));
        LogD("getSDKParm_r_order_url:" + Wrapper.getSDKParm_r_order_url(GoogleWrapper.getInstance().getPluginName()));

        // The server's answer decides which product is bought: a non-empty platform_product_id
        // replaces Product_Id before payInSDK runs.
        IAPWrapper.getPayOrderId(mContext, parameters, new SdkHttpListener() {

            @Override
            public void onResponse(String content) {
                LogD("getPayOrderId onResponse:" + content);
                // A null parse result counts as a server failure and ends with result 1, leaving
                // mOrderId unchanged.
                GetOrderIdCallbackDataInfo orderInfo = IAPWrapper.handlerGetOrderIdDataFromServer(content);
                if (null != orderInfo) {
                    mOrderId = orderInfo.orderId;
                    //保存orderId
                    SharedPreferences m_SPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
                    // Saved in the package-named SharedPreferences, so the id is still there after
                    // the app restarts.
                    m_SPreferences.edit().putString("RSDKOrderId", mOrderId).apply();

                    //解析服务器返回平台商品id
                    try {
                        // getString and getJSONObject throw when "status" or "data" is missing.
                        // The catch below swallows that, platform_product_id keeps any earlier
                        // value, and payment still continues.
                        JSONObject myJson = new JSONObject(content);
                        String status = myJson.getString("status");
                        JSONObject data = myJson.getJSONObject("data");
                        if ("ok".equals(status) && data != null) {
                            platform_product_id = data.optString("platform_product_id");
                            if (!TextUtils.isEmpty(platform_product_id)) {
                                Log.d("quietfox", "platform_product_id: " + platform_product_id);
                                productInfo.put("Product_Id", platform_product_id);
                            }
                        }

                        // 不为空才替换
                        if (!platform_product_id.isEmpty()) {
                            // SkuId only follows the server's id when it is non-empty. Otherwise
                            // the EXT or caller id set earlier remains.
                            SkuId = platform_product_id;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even when parsing the platform id failed, using whatever Product_Id
                    // productInfo now holds.
                    payInSDK(productInfo);
                } else {
                    payResult(1, "status error");
                }
            }

            @Override
            public void onError() {
                // Clearing here keeps a failed request from leaving an old id behind for
                // getOrderId.
                mOrderId = "";
                payResult(1, "getPayOrderId onError");
            }

        });
    }

    /**
     * Looks up Product_Id in the cached details for the API the device supports. On a match it
     * opens the flow with mOrderId as the account id and privateOrderId as the profile id, then
     * starts the unconsumed-purchase timer. With no match or no cache, getSkuDetail queries Play
     * and its listener opens the flow instead.
     */
    private void payInSDK(final Hashtable<String, String> productInfo) {
        try {
            LogD("payForProduct(" + productInfo.toString() + ")invoked!");
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mBillingClient == null) {
                        mBillingClient = GoogleWrapper.getInstance().getBillingClient();
                    }
                    // A support code other than OK or FEATURE_NOT_SUPPORTED matches neither
                    // branch, so nothing is launched and no result is reported.
                    BillingResult isSupport = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                    LogD("payInSDK 设备是否支持 5.0 版本商品查询: " + isSupport.getResponseCode());
                    if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        boolean isHasProductDetail = false;
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                new ArrayList<>();
                        // A null cache counts as length 0, so it takes the same getSkuDetail
                        // fallback as an empty one.
                        int productDetailsLengh = mProductDetailsList != null ? mProductDetailsList.size() : 0;

                        String productId = productInfo.get("Product_Id");
                        LogD(productDetailsLengh + "  5.0 payInSDK productId ---> " + productId);

                        if (mProductDetailsList != null && productDetailsLengh > 0) {
                            for (int i = 0; i < productDetailsLengh; i++) {
                                ProductDetails productDetails = mProductDetailsList.get(i);
                                LogD(productDetailsLengh + " google productId ---> " + productDetails.getProductId());
                                if (productId.equals(productDetails.getProductId())) {
                                    isHasProductDetail = true;
                                    // Assumes a one-time product. This cache is filled only by
                                    // "reqProducts" or by OldPayProductDetailsResponseListener.
                                    GoogleWrapper.getInstance().setCurrency(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                    LogD("5.0 payInSDK 游戏打点的 privateOrderId = " + privateOrderId);
                                    LogD("5.0 payInSDK ProductType = " + mProductDetailsList.get(i).getProductType());
                                    productDetailsParamsList.add(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(mProductDetailsList.get(i))
                                                    .build()
                                    );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setObfuscatedAccountId(mOrderId)
                                            .setObfuscatedProfileId(privateOrderId)
                                            .build();
                                    // When the client is not ready, the loop still breaks and no
                                    // pay result is sent.
                                    if (mBillingClient.isReady()) {
                                        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                                        timerQueryNotConsumed();
                                    }
                                    break;
                                }
                            }
                            // A cache that lacks this product triggers a fresh query instead of
                            // failing.
                            if (!isHasProductDetail) {
                                getSkuDetail(productId);
                            }
                        } else {
                            getSkuDetail(productId);
                        }
                    } else if (isSupport.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        LogD("----- 计费库4.0拉起支付 ------");
                        // The older API follows the same match, launch or fallback pattern, using
                        // its own cache.
                        int skuDetailsLengh = mSkuDetailsList != null ? mSkuDetailsList.size() : 0;
                        String productId = productInfo.get("Product_Id");
                        if (mSkuDetailsList != null && skuDetailsLengh > 0) {
                            boolean isHasProductSkuDeatil = false;
                            for (int i = 0; i < skuDetailsLengh; i++) {
                                SkuDetails skuDetail = mSkuDetailsList.get(i);
                                if (productId.equals(skuDetail.getSku())) {
                                    isHasProductSkuDeatil = true;
                                    GoogleWrapper.getInstance().setCurrency(skuDetail.getPriceCurrencyCode());
                                    LogD("payInSDK privateOrderId" + privateOrderId);
                                    BillingFlowParams billingFlowParams =
                                            BillingFlowParams.newBuilder().setSkuDetails(skuDetail)
                                                    .setObfuscatedAccountId(mOrderId)
                                                    .setObfuscatedProfileId(privateOrderId)
                                                    .build();
                                    if (mBillingClient.isReady()) {
                                        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                                        timerQueryNotConsumed();
                                    }
                                    break;
                                }
                            }
                            if (!isHasProductSkuDeatil) {
                                getSkuDetail(productId);
                            }
                        } else {
                            getSkuDetail(productId);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogE("payInSDK error", e);
            payFaileResult(103, e.getMessage());
        }
    }

    /**
     * Counts runs of the current timer. It is reset to 0 each time the timer is restarted.
     */
    private int consumingNum;
    private JSONArray jsonArray;
    /**
     * Bound to the main looper, so the cleanup calls run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    // 创建Runnable
    private Runnable runnable;

    // 设置Runnable要执行的操作
    public void schduleRunable() {
        // Each run increments the count and calls cleanUnconsumedProduct(true) while the count is
        // 3 or less, then reposts itself two minutes later. Trace: runs at 0, 2 and 4 minutes do
        // the cleanup, and the run at 6 minutes sees 4, removes itself and nulls runnable.
        runnable = new Runnable() {

            @Override
            public void run() {
                consumingNum++;
                if (consumingNum > 3) {
                    Log.d(LOG_TAG, "定时第" + consumingNum + "次数移除定时任务");
                    handler.removeCallbacks(runnable);
                    runnable = null;
                } else {
                    Log.d(LOG_TAG, "定时第" + consumingNum + "次 调用查询接口，消耗掉未消耗的商品");
                    GoogleWrapper.getInstance().cleanUnconsumedProduct(true);
                    // Passing this reposts the same Runnable object, so removeCallbacks(runnable)
                    // in timerQueryNotConsumed can cancel it.
                    handler.postDelayed(this, 2 * 60 * 1000);
                }

            }
        };
    }

    /**
     * Restarting removes the pending run first, so several quick purchases share one timer instead
     * of stacking several.
     */
    public void timerQueryNotConsumed() {
        // The removal must happen before schduleRunable replaces the field, or the old Runnable
        // could not be cancelled.
        if(runnable!=null) {
            Log.d(LOG_TAG, "timerQueryNotConsumed runnable !=null，移除定时任务");
            handler.removeCallbacks(runnable);
        }
        // Resetting the count gives each new purchase the full three cleanup runs.
        consumingNum = 0;
        schduleRunable();
        // 开始执行第一次立即执行
        handler.postDelayed(runnable, 0);
    }

    /*------------------------------------ 游戏内购回调-------------------------------------------*/
    public static void LogE(String msg, Exception e) {
        // A null exception logs the message only, without a stack trace.
        if (e == null) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }
    }

    /**
     * Logging failures are caught and sent to LogE, so a logging error never escapes to the
     * caller.
     */
    public static void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * Every pay result in this class passes through here to IAPWrapper.onPayResult, with the
     * adapter of the newest instance.
     */
    public static void payResult(int ret, String msg) {
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }

    /**
     * Wraps the order id in JSON and reports result 0. For example, code 100 and id "A1" give
     * {"code":100,"msg":{"game_order_id":"A1"}}.
     */
    public static void payOkResult(int code, String msg) {

        JSONObject retObj = new JSONObject();
        JSONObject msgObj = new JSONObject();

        try {
            retObj.put("code", code);

            msgObj.put("game_order_id", msg);
            retObj.put("msg", msgObj);

            payResult(0, retObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports result 1 with the reason wrapped in JSON. For example, code 102 gives
     * {"code":102,"msg":{"reason":"server status not ok"}}.
     */
    public static void payFaileResult(int code, String msg) {
        JSONObject retObj = new JSONObject();
        JSONObject msgObj = new JSONObject();

        try {
            retObj.put("code", code);

            msgObj.put("reason", msg);
            retObj.put("msg", msgObj);

            payResult(1, retObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 商品信息上报回调
     *
     * @param activity
     * @param reportInfo
     */
    public static void reportInfoToGame(Context activity, final Hashtable<String, String> reportInfo) {
        Log.d(LOG_TAG, "~ reportToGame ~ ");
        // Reporting is skipped when no report address is configured.
        if (TextUtils.isEmpty(GoogleWrapper.mReportAddress)) {
            return;
        }
        // Adds "server_url" to the caller's table itself, not to a copy.
        reportInfo.put("server_url", GoogleWrapper.mReportAddress);
        Log.d(LOG_TAG, " reportInfoToGame param ---> " + reportInfo);
        // The response and any error are only logged. They do not change the pay result.
        WrapperUtil.reportToGame(activity, reportInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String content) {
                Log.d(LOG_TAG, " reportInfoToGame onResponse: " + content);
            }

            @Override
            public void onError() {
                Log.d(LOG_TAG, " reportToGame Error ");
            }
        });
    }

    /**
     * Used only by getSkuDetail on the ProductDetails path. It replaces the one-time cache with
     * the response and opens a billing flow for the first item. The private constructor means only
     * this class creates it.
     */
    public class OldPayProductDetailsResponseListener implements ProductDetailsResponseListener {
        private OldPayProductDetailsResponseListener() {
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle_OldPayProductDetailsResponseListener_onProductDetailsResponse");
            // A failed response returns without retrying and without a pay result.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            if (productDetailsList != null && productDetailsList.size() > 0) {
                mProductDetailsList = productDetailsList;
                ProductDetails productDetails = mProductDetailsList.get(0);
                // Assumes a one-time product, which holds here because getSkuDetail always queries
                // the inapp type.
                GoogleWrapper.getInstance().setCurrency(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

                LogD("OldPayProductDetailsResponseListener mOrderId: " + mOrderId);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(mOrderId)
                        .setObfuscatedProfileId(privateOrderId)
                        .build();
                // The unconsumed-purchase timer starts only when the flow was actually launched.
                if (mBillingClient.isReady()) {
                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    timerQueryNotConsumed();
                }
            } else {
                Log.e(LOG_TAG, "PayProductDetailsResponseListener: skuDetailsList is null!");
            }
        }
    }

    /**
     * The SkuDetails counterpart of OldPayProductDetailsResponseListener. It replaces
     * mSkuDetailsList and opens a flow for the first item, using the same order ids.
     */
    public class PaySkuDetailsResponseListener implements SkuDetailsResponseListener {
        private PaySkuDetailsResponseListener() {
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle_PaySkuDetailsResponseListener_onSkuDetailsResponse");
            // A failed response returns without retrying and without a pay result.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                Log.d(LOG_TAG, "skuDetailsListsize：" + skuDetailsList.size());
                // Replacing the cache with this one-item result means payInSDK will later find
                // only this product there.
                mSkuDetailsList = skuDetailsList;
                SkuDetails skuDetails = skuDetailsList.get(0);
                GoogleWrapper.getInstance().setCurrency(skuDetails.getPriceCurrencyCode());
                LogD("skuDetails:" + skuDetails);
                LogD("mOrderId:" + mOrderId);
                LogD("privateOrderId:" + privateOrderId);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(mOrderId)
                        .setObfuscatedProfileId(privateOrderId)
                        .build();
                if (mBillingClient.isReady()) {
                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    timerQueryNotConsumed();
                }
            } else {
                Log.e(LOG_TAG, "PaySkuDetailsResponseListener: skuDetailsList is null!");
            }
        }
    }

    /**
     * 仅用于获取Google Play商品信息
     */
    public class ReqProductSkuDetailsResponseListener implements SkuDetailsResponseListener {
        /**
         * The original JSON id list, kept so retryConnection can repeat the same query.
         */
        public String mProductInfo = "";
        public String responseType = "";

        /**
         * responseType chooses which cache to fill and becomes part of the result key.
         */
        public ReqProductSkuDetailsResponseListener(String productInfo, String responseType) {
            mProductInfo = productInfo;
            this.responseType = responseType;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle_ReqProductSkuDetailsResponseListener_onSkuDetailsResponse");
            // Failures other than OK go to retryConnection, which retries at most once for the
            // process.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                retryConnection(mProductInfo,billingResult,this,null,"skuDetails");
                return;
            }
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                LogD(skuDetailsList.size() + "   4.0 商品详情: " + skuDetailsList.toString());
                JSONArray productAll = new JSONArray();
                // Any responseType other than "reqProducts" fills the subscription cache.
                if (responseType.equals("reqProducts")) {
                    mSkuDetailsList = skuDetailsList;
                } else {
                    mSubsSkuDetailsList = skuDetailsList;
                }
                for (int i = 0; i < skuDetailsList.size(); i++) {
                    try {
                        // Each item's original JSON is parsed back into an object, so the game
                        // gets an array of objects rather than of strings. An item that fails to
                        // parse is left out.
                        JSONObject jsonObject = new JSONObject(skuDetailsList.get(i).getOriginalJson());
                        productAll.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(LOG_TAG, "skuDetail: " + productAll.toString());
                // The result key is "600001" followed by the request type, for example
                // "600001reqProducts".
                IAPWrapper.onCustomFunctionResult(null, "600001"+responseType, productAll.toString());
            } else {
                Log.e(LOG_TAG, "ReqProductSkuDetailsResponseListener: skuDetailsList is null!");
            }
        }
    }

    /**
     * 获取Google Play商品信息（ProductDetails）
     */
    public class PayProductDetailsResponseListener implements ProductDetailsResponseListener{
        /**
         * The original JSON id list, kept so retryConnection can repeat the same query.
         */
        public String mProductInfo = "";
        public String responseType = "";

        public PayProductDetailsResponseListener(String productInfo, String responseType) {
            mProductInfo = productInfo;
            this.responseType = responseType;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            DataHandle.traceGooglePay(billingResult.getResponseCode(), billingResult.getDebugMessage(), "IAPOnlineGoogle_PayProductDetailsResponseListener_onProductDetailsResponse");
            // On failure, retryConnection repeats the query with this listener for both product
            // types.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                retryConnection(mProductInfo,billingResult,null,this,"productDetails");
                return;
            }
            if (productDetailsList != null && productDetailsList.size() > 0) {
                JSONArray productAll = new JSONArray();

                // The cache is chosen by responseType, not by each product's own type.
                if (responseType.equals("reqProducts")) {
                    mProductDetailsList = productDetailsList;
                } else {
                    mSubsProductDetailsList = productDetailsList;
                }

                // Each product is built inside its own try block, so a product that throws, such
                // as a subscription with no offers, is left out while the rest are still reported.
                for (int i = 0; i < productDetailsList.size(); i++) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("productId", productDetailsList.get(i).getProductId());
                        jsonObject.put("type", productDetailsList.get(i).getProductType());
                        jsonObject.put("title", productDetailsList.get(i).getTitle());
                        jsonObject.put("name", productDetailsList.get(i).getName());
                        // iconUrl, skuDetailsToken and freeTrialPeriod are always empty strings in
                        // this output.
                        jsonObject.put("iconUrl", "");
                        jsonObject.put("description", productDetailsList.get(i).getDescription());
                        jsonObject.put("skuDetailsToken", "");

                        // 商品类型
                        if (responseType.equals("reqProducts")) {
                            // The price fields come from the one-time offer, so a product without
                            // one throws and is skipped by the catch.
                            jsonObject.put("price", productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice());
                            // Micros are millionths of the currency unit, so a price of 1.99 is
                            // reported as 1990000.
                            jsonObject.put("price_amount_micros", productDetailsList.get(i).getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                            jsonObject.put("price_currency_code", productDetailsList.get(i).getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        } else {
                            // Subscriptions report the first pricing phase of the first offer
                            // only.
                            jsonObject.put("price", productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            jsonObject.put("price_amount_micros", productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
                            jsonObject.put("price_currency_code", productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                            jsonObject.put("freeTrialPeriod", "");

                            // 订阅周期: P3D, P1W, P1M, P1Y
                            jsonObject.put("subscriptionPeriod", productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
                        }
                        productAll.put(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d(LOG_TAG, responseType + "  skuDetail: " + productAll);
                // Uses the same key format as the SkuDetails listener, so the game gets both APIs'
                // results under one key per request type.
                IAPWrapper.onCustomFunctionResult(null, "600001"+responseType, productAll.toString());
            } else {
                Log.e(LOG_TAG, "PayProductDetailsResponseListener: skuDetailsList is null!");
            }
        }
    }

}
