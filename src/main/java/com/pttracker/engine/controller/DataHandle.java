/*
 * Writes trace points from the payment and ad flows to Logcat under the tag DataHandle, and
 * defines negative error codes for the payment flow.
 */
package com.pttracker.engine.controller;

import android.util.Log;

/**
 * 记录支付与广告流程中的关键节点
 */
public class DataHandle {

    private static final String TAG = "DataHandle";

    /**
     * Each constant exposes its int as value, for example NETWORK_NOT_AVAILABLE.value is -98.
     */
    public enum DataHandleErrorCode {
        GOOGLE_INIT_FAIL(-99),
        NETWORK_NOT_AVAILABLE(-98),
        BILLING_SERVICE_DISCONNECTED(-97);

        public final int value;

        DataHandleErrorCode(int value) {
            this.value = value;
        }
    }

    /**
     * Only writes a debug log line; nothing is stored or sent anywhere.
     */
    public static void traceGooglePay(int code, String message, String point) {
        Log.d(TAG, "traceGooglePay: code=" + code + " message=" + message + " point=" + point);
    }

    public static void traceApplovinAds(String adFormat, String networkName, String point) {
        Log.d(TAG, "traceApplovinAds: format=" + adFormat + " network=" + networkName + " point=" + point);
    }
}
