/*
 * Ad plugins only need setDebugMode; every other ad call is made by reflection.
 */
package com.peltetra.framework;

/**
 * 广告插件；广告接口（如 createReward、showReward）由平台按名称以自定义接口调用
 */
public interface InterfaceAds {

    void setDebugMode(boolean debug);
}
