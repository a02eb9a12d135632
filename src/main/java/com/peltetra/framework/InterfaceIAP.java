/*
 * Payment plugin contract; payForProduct receives the game's sdkcmd_pay JSON, which PlatformUtil
 * flattens to string values.
 */
package com.peltetra.framework;

import java.util.Hashtable;

/**
 * 支付插件
 */
public interface InterfaceIAP {

    void setDebugMode(boolean debug);

    void payForProduct(Hashtable<String, String> productInfo);

    String getOrderId();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();
}
