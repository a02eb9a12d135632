/*
 * Static bridge between the payment plugin and the game. onPayResult and onCustomFunctionResult
 * turn plugin results into PlatformUtil responses. The order and payment helpers post form tables
 * with WrapperUtil.httpPost, whose results come back on the main thread. getPayOrderId takes its
 * URL from the table itself, so r_order_url must be added to the formatPayRequestData result
 * before posting. The reply can be parsed with handlerGetOrderIdDataFromServer.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.WrapperUtil;
import com.peltetra.framework.cmd.PlatformUtil;
import com.peltetra.framework.java.RSDKIAP;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付插件与平台之间的结果转发，以及与 RSDK 服务器的下单、发货请求
 */
public class IAPWrapper {
    private static final String LOG_TAG = "IAPWrapper";

    /**
     * 0 支付成功；5、6 为插件初始化结果，只记录；其余为失败，以 "-1" 交给游戏。每个结果都清除支付中状态
     */
    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        LogD("onPayResult(" + code + ", " + msg + ") invoked!");
        // The state is cleared before cmdRespon, which calls the game's listener synchronously, so
        // a next payment started from inside that callback is not refused by startPay.
        RSDKIAP.getInstance().resetPayState();
        // Example: code 3 with msg timeout reaches the game as sdkcmd_pay, -1, timeout, while code
        // 0 is passed on as 0.
        if (code == 0) {
            PlatformUtil.cmdRespon("sdkcmd_pay", "0", msg);
        } else if (code == 5 || code == 6) {
            LogD("iap init result: " + code + " " + msg);
        } else {
            PlatformUtil.cmdRespon("sdkcmd_pay", "-1", msg);
        }
    }

    /**
     * key 为插件 id 加接口名，例如 "600001reqProducts"
     */
    public static void onCustomFunctionResult(InterfaceIAP adapter, String key, String msg) {
        LogD("onCustomFunctionResult(" + key + ", " + msg + ") invoked!");
        // PlatformUtil strips the leading id digits (600001reqProducts becomes reqProducts) and
        // routes the result by that name.
        PlatformUtil.customFunctionRespon(key, msg);
    }

    /**
     * 下单参数；表中不能存 null，缺少的可选值记为 ""
     */
    public static Hashtable formatPayRequestData(String price, String roleId, String serverId, String pid,
                                                 String productId, String productName, String coinNum,
                                                 String productType, String productCount, String ext) {
        // All ten fields are stored as text in the caller's own form; for example, a price of 0.99
        // is passed as the string 0.99, and a null ext is stored as "".
        Hashtable<String, String> data = new Hashtable<>();
        data.put("price", valueOf(price));
        data.put("role_id", valueOf(roleId));
        data.put("server_id", valueOf(serverId));
        data.put("pid", valueOf(pid));
        data.put("product_id", valueOf(productId));
        data.put("product_name", valueOf(productName));
        data.put("coin_num", valueOf(coinNum));
        data.put("product_type", valueOf(productType));
        data.put("product_count", valueOf(productCount));
        data.put("ext", valueOf(ext));
        return data;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * 向表中 r_order_url 提交下单参数
     */
    public static void getPayOrderId(Context context, Hashtable orderInfo, SdkHttpListener listener) {
        // Keys and values go through String.valueOf, so non-string entries are submitted as their
        // toString text; the source Hashtable cannot hold nulls.
        Hashtable<String, String> form = new Hashtable<>();
        for (Object key : orderInfo.keySet()) {
            form.put(String.valueOf(key), String.valueOf(orderInfo.get(key)));
        }
        // The whole table is posted, so r_order_url is also sent as a field; if it is absent, the
        // null URL is rejected and the listener gets onError.
        WrapperUtil.httpPost(form.get("r_order_url"), form, listener);
    }

    /**
     * 向表中 server_url 提交支付结果
     */
    public static void sendPaymentToServer(Context context, Hashtable<String, String> paymentInfo, boolean flag, SdkHttpListener listener) {
        // flag is only logged and does not change the request.
        LogD("sendPaymentToServer(" + flag + ") invoked!");
        // paymentInfo is posted as it is, server_url included.
        WrapperUtil.httpPost(paymentInfo.get("server_url"), paymentInfo, listener);
    }

    /**
     * status 为 "ok" 时返回 data.order_id，否则为 null
     */
    public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // optString gives "" when status is missing, so only an explicit ok passes; for
            // example, {"status":"fail"} returns null.
            if (!"ok".equals(json.optString("status"))) {
                return null;
            }
            GetOrderIdCallbackDataInfo info = new GetOrderIdCallbackDataInfo();
            // A missing data object or order_id throws JSONException and, like a non-JSON body,
            // ends in the catch and returns null.
            info.orderId = json.getJSONObject("data").getString("order_id");
            return info;
        } catch (JSONException e) {
            LogE("handlerGetOrderIdDataFromServer error", e);
            return null;
        }
    }

    private static void LogD(String msg) {
        Log.d(LOG_TAG, msg);
    }

    private static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
    }
}
