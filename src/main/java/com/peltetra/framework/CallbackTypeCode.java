/*
 * Holds integer result codes for purchase callbacks (0 to 5) and a parallel recharge set offset by
 * 100, so each recharge code equals its purchase counterpart plus 100.
 */
package com.peltetra.framework;

/**
 * Codes 0 and 100 mean success; every other value names a distinct failure cause, so callers can
 * switch on the exact code.
 */
public class CallbackTypeCode {

    //回调结果 Code
    //充值成功
    public static final int PURCHASE_SUCCESS = 0;
    //充值失败，服务器验证失败
    public static final int PURCHASE_SERVER_FAILE = 1;
    //渠道状态错误
    public static final int PURCHASE_STATUS_FAILE = 2;
    //渠道返回支付结果错误
    public static final int PURCHASE_EXCEPTION = 3;
    //支付参数错误
    public static final int PURCHASE_ARGES_FAILE = 4;
    //渠道 SDK 返回支付失败
    public static final int PURCHASE_SDK_FAILE = 5;

    //充值成功
    public static final int RECHARGE_SUCCESS = 100;
    //充值失败，服务器验证失败
    public static final int RECHARGE_SERVER_FAILE = 101;
    //渠道状态错误
    public static final int RECHARGE_STATUS_FAILE = 102;
    //渠道返回支付结果错误
    public static final int RECHARGE_EXCEPTION = 103;
    //支付参数错误
    public static final int RECHARGE_ARGES_FAILE = 104;
    //渠道 SDK 返回支付失败
    public static final int RECHARGE_SDK_FAILE = 105;
}
