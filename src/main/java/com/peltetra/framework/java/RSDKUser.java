/*
 * Passes a user plugin's custom-function result, keyed by plugin id plus function name, on to
 * PlatformUtil.customFunctionRespon.
 */
package com.peltetra.framework.java;

import com.peltetra.framework.cmd.PlatformUtil;

/**
 * 用户插件自定义接口的结果入口
 */
public class RSDKUser {

    /**
     * key 为插件 id 加接口名，例如 "700304isRegularUser"
     */
    public static void onCustomFunctionCallBack(String key, String msg) {
        PlatformUtil.customFunctionRespon(key, msg);
    }
}
