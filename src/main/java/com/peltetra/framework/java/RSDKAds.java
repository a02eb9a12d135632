package com.peltetra.framework.java;

import com.peltetra.framework.cmd.PlatformUtil;

/**
 * 广告插件自定义接口的结果入口
 */
public class RSDKAds {

    /**
     * key 为插件 id 加接口名，例如 "800001showAd"
     */
    public static void onCustomFunctionCallBack(String key, String msg) {
        PlatformUtil.customFunctionRespon(key, msg);
    }
}
