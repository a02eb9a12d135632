/*
 * Static bridge for the user plugin. It maps plugin action codes to sdkcmd_init or sdkcmd_login
 * responses and keeps custom_data that a plugin stores ahead of time. It also runs the server
 * login check: getAccessTokenInfo builds the form, getAccessToken posts it to the named server's
 * r_login_url, and handlerLoginDataFromServer parses the reply into LoginCallbackDataInfo.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.WrapperUtil;
import com.peltetra.framework.cmd.PlatformUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户插件与平台之间的结果转发，以及 RSDK 服务器的登录验证
 */
public class UserWrapper {
    private static final String LOG_TAG = "UserWrapper";
    /**
     * 插件暂存的认证信息（JSON），登录验证时作为 custom_data 提交
     */
    private static String mCustomData = "";

    /**
     * 0、1 初始化成功、失败；2 登录成功；5、6 登录失败、取消
     */
    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        LogD("onActionResult(" + code + ", " + msg + ") invoked!");
        // Example: code 1 with msg net becomes sdkcmd_init, 1, net. Code 2 is sent as 0, so the
        // game sees login success as 0, while 5 and 6 keep their own values.
        switch (code) {
            case 0:
            case 1:
                PlatformUtil.cmdRespon("sdkcmd_init", String.valueOf(code), msg);
                break;
            case 2:
                PlatformUtil.cmdRespon("sdkcmd_login", "0", msg);
                break;
            case 5:
            case 6:
                PlatformUtil.cmdRespon("sdkcmd_login", String.valueOf(code), msg);
                break;
            default:
                // Codes 3 and 4, negative codes and codes above 6 go only to the log.
                LogD("user action result not sent: " + code);
        }
    }

    public static void setCustomData(String customData) {
        // null is stored as "", so the fallback in getAccessTokenInfo always has a string to use.
        mCustomData = customData == null ? "" : customData;
    }

    /**
     * 登录验证参数；customData 为空时用 setCustomData 暂存的值
     */
    public static Hashtable<String, String> getAccessTokenInfo(String sdkServerName, String token, String refreshToken,
                                                               String pid, String nickname, String userType,
                                                               String customData, String loginTime, String sign,
                                                               String platformSdkData, String ext1, String ext2, String ext3) {
        // Each argument other than customData goes straight into a Hashtable, which throws
        // NullPointerException on null, so callers pass "" for unused fields; customData must also
        // be non-null because isEmpty is called on it.
        Hashtable<String, String> info = new Hashtable<>();
        info.put("sdkserver_name", sdkServerName);
        info.put("token", token);
        info.put("refresh_token", refreshToken);
        info.put("pid", pid);
        info.put("nickname", nickname);
        info.put("user_type", userType);
        // Example: after setCustomData({"a":1}), an empty customData sends {"a":1}; the stored
        // value is kept for later calls.
        info.put("custom_data", customData.isEmpty() ? mCustomData : customData);
        info.put("login_time", loginTime);
        info.put("sign", sign);
        info.put("platform_sdk_data", platformSdkData);
        info.put("ext1", ext1);
        info.put("ext2", ext2);
        info.put("ext3", ext3);
        return info;
    }

    /**
     * 向该服务器名的 r_login_url 提交登录验证
     */
    public static void getAccessToken(Context context, Hashtable<String, String> params, SdkHttpListener listener) {
        // The URL comes from the servers config, keyed by sdkserver_name, not from the table. An
        // unknown name gives an empty URL, which the request builder rejects, so the listener gets
        // onError.
        WrapperUtil.httpPost(Wrapper.getServerParm(params.get("sdkserver_name"), "r_login_url"), params, listener);
    }

    /**
     * status 为 "ok" 时返回 data 中的登录数据，否则为 null
     */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // A missing status reads as "", so only an explicit ok passes.
            if (!"ok".equals(json.optString("status"))) {
                return null;
            }
            // A missing or non-object data field throws JSONException and returns null, as a
            // malformed body does.
            return new LoginCallbackDataInfo(json.getJSONObject("data"));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "handlerLoginDataFromServer error", e);
            return null;
        }
    }

    private static void LogD(String msg) {
        Log.d(LOG_TAG, msg);
    }
}
