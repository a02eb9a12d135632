/*
 * Command hub between the game layer and the loaded plugins. initSDK must run first: it stores the
 * listener that cmdRespon uses, loads the config and has RSDKPlatform load the plugins. visitCmd
 * sends each game command to the plugin of the matching type. Plugin results return through
 * cmdRespon, called here directly or from IAPWrapper, UserWrapper and PushWrapper. mAskedCmd
 * records, per custom function name, which command asked for it, so customFunctionRespon can
 * answer under that same command.
 */
package com.peltetra.framework.cmd;

import android.app.Activity;
import android.util.Log;

import com.peltetra.framework.GoogleWrapper;
import com.peltetra.framework.InterfaceAnalytics;
import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.InterfacePush;
import com.peltetra.framework.InterfaceUser;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.java.RSDKIAP;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.base.ApplicationTool;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台命令入口：游戏层的命令交给对应插件，插件的结果经 cmdRespon 交回游戏层
 */
public class PlatformUtil {
    private static final String LOG_TAG = "PlatformUtil";
    private static final String CUSTOM_FUNC = "sdkcmd_call_custom_func";
    /**
     * null until initSDK; responses sent before then are dropped with an error log.
     */
    private static PlatformListener mListener;
    /**
     * 接口名 -> 调用它的命令，结果以该命令交回
     */
    private static final Hashtable<String, String> mAskedCmd = new Hashtable<>();

    /**
     * appSecret and privateKey are not used here, and appKey is only logged.
     */
    public static void initSDK(Activity activity, String appKey, String appSecret, String privateKey, PlatformListener listener) {
        LogD("initSDK(" + appKey + ") invoked!");
        mListener = listener;
        // The config must load before the plugins, because plugin constructors such as the one in
        // AdsApplovin read it.
        PluginWrapper.init(activity);
        RSDKPlatform.getInstance().loadPlugins(activity);
    }

    /**
     * Returns "" except for the two custom function commands, which return the invoked method's
     * string result at once; malformed info for the pay, custom or analytics commands throws
     * JSONException to the caller.
     */
    public static String visitCmd(String cmd, String info) throws JSONException {
        LogD("visitCmd(" + cmd + ", " + info + ") invoked!");
        switch (cmd) {
            case "sdkcmd_login": {
                // No response is sent here; the sdkcmd_login answer comes from
                // UserWrapper.onActionResult.
                InterfaceUser user = (InterfaceUser) getPlugin("user");
                if (user != null) {
                    user.login();
                }
                break;
            }
            case "sdkcmd_logout": {
                InterfaceUser user = (InterfaceUser) getPlugin("user");
                if (user != null) {
                    user.logout();
                    // Logout is answered with success at once, without waiting for the plugin.
                    cmdRespon("sdkcmd_logout", "0", "");
                }
                break;
            }
            case "sdkcmd_pay": {
                InterfaceIAP iap = (InterfaceIAP) getPlugin("iap");
                // Without an iap plugin the game gets no sdkcmd_pay reply at all.
                if (iap == null) {
                    break;
                }
                // While startPay returns false, a second sdkcmd_pay is dropped without any reply;
                // IAPWrapper.onPayResult calls resetPayState on every result.
                if (!RSDKIAP.getInstance().startPay()) {
                    LogD("a pay is being handed on, " + cmd + " ignored");
                    break;
                }
                // The pay JSON is flattened to strings and null fields are dropped; for example,
                // {"price":"0.99","ext":null} passes only price.
                iap.payForProduct(toHashtable(new JSONObject(info)));
                break;
            }
            case "sdkcmd_bindgoogle":
            case "sdkcmd_bindfacebook":
                // Example: sdkcmd_bindgoogle calls bindSocialAccount(googlegame) and records the
                // command, so the later result returns under it.
                socialAccount(cmd, "bindSocialAccount", "sdkcmd_bindgoogle".equals(cmd) ? "googlegame" : "facebook");
                break;
            case "sdkcmd_switchgoogle":
            case "sdkcmd_switchfacebook":
                socialAccount(cmd, "switchSocialAccount", "sdkcmd_switchgoogle".equals(cmd) ? "googlegame" : "facebook");
                break;
            case CUSTOM_FUNC:
            case "sdkcmd_call_custom_func_callback":
                // Both custom commands share one handler; the command is recorded so that the
                // later result returns under it.
                return callCustomFunction(cmd, new JSONObject(info));
            case "sdkcmd_pay_analytics": {
                // The literal string null means no pay data was passed, so it is skipped rather
                // than parsed.
                if ("null".equals(info)) {
                    break;
                }
                JSONObject payInfo = new JSONObject(info);
                Hashtable<String, String> params = new Hashtable<>();
                // Game field names are mapped to the event's keys, and optString gives "" for
                // missing fields.
                params.put("price", payInfo.optString("Product_Price"));
                params.put("content_id", payInfo.optString("Product_Id"));
                params.put("server_id", payInfo.optString("Server_Id"));
                params.put("game_user_id", payInfo.optString("Role_Id"));
                params.put("currency", GoogleWrapper.getInstance().getCurrency());
                logEvent("completed_pay", params);
                break;
            }
            case "sdkcmd_analytics": {
                JSONObject event = new JSONObject(info);
                // event is removed before flattening so it is not sent as a parameter;
                // {"event":"level_up","level":3} logs level_up with level "3".
                String name = (String) event.remove("event");
                logEvent(name, toHashtable(event));
                break;
            }
            case "sdk_cmd_report_crash":
                // info becomes the exception message, so the reported stack trace points here and
                // not at the game's own error.
                CrashReport.postCatchedException(new Exception(info));
                break;
            default:
                LogD("unknown cmd: " + cmd);
        }
        return "";
    }

    public static void cmdRespon(String cmd, String code, String info) {
        LogD("cmdRespon(" + cmd + ", " + code + ", " + info + ") invoked!");
        if (mListener == null) {
            Log.e(LOG_TAG, "cmdRespon before initSDK: " + cmd);
            return;
        }
        // The listener runs on the caller's thread; no thread switch happens here.
        mListener.callback(cmd, code, info);
    }

    /**
     * 插件自定义接口的结果。key 为插件 id 加接口名（id 后可有空格）；交回调用该接口的命令，
     * 绑定、切换账号的结果以其 code 和 params（或 message）交回，isAdCapped 交给 sdk_cmd_is_ad_capped
     */
    public static void customFunctionRespon(String key, String msg) {
        // Strips the leading digits and any whitespace after them, so 600001 reqProducts and
        // 600001reqProducts both give reqProducts.
        String funcName = key.replaceFirst("^\\d+\\s*", "");
        // A name that no command has asked for falls back to sdkcmd_call_custom_func. Entries are
        // never removed, so later results for the same name reuse the last command recorded.
        String cmd = mAskedCmd.containsKey(funcName) ? mAskedCmd.get(funcName) : CUSTOM_FUNC;
        try {
            // isAdCapped is answered under its own command, whatever mAskedCmd holds, with the
            // data field of msg as text.
            if ("isAdCapped".equals(funcName)) {
                cmdRespon("sdk_cmd_is_ad_capped", "0", new JSONObject(msg).optString("data"));
            } else if (cmd.startsWith("sdkcmd_bind") || cmd.startsWith("sdkcmd_switch")) {
                JSONObject result = new JSONObject(msg);
                // Example: msg {"code":"0","params":{"id":"x"}} gives code 0 and info {"id":"x"};
                // without params, the message text is sent instead.
                cmdRespon(cmd, result.optString("code"), result.has("params") ? result.optString("params") : result.optString("message"));
            } else {
                cmdRespon(cmd, "0", customFunctionInfo(funcName, msg));
            }
        } catch (JSONException e) {
            // A non-JSON msg on the isAdCapped or bind/switch paths is only logged, so the game
            // gets no reply.
            Log.e(LOG_TAG, "customFunctionRespon " + key + " error", e);
        }
    }

    /**
     * {"functionName":funcName,"params":msg}，msg 为 JSON 对象或数组时按 JSON 放入
     */
    public static String customFunctionInfo(String funcName, String msg) {
        JSONObject info = new JSONObject();
        try {
            info.put("functionName", funcName);
            // The plain string is set first, so it stays if parsing fails; msg abc gives params
            // "abc", while msg {"a":1} is nested as an object.
            info.put("params", msg);
            if (msg.startsWith("{")) {
                info.put("params", new JSONObject(msg));
            } else if (msg.startsWith("[")) {
                info.put("params", new JSONArray(msg));
            }
        } catch (JSONException e) {
            LogD("params is not JSON: " + msg);
        }
        return info.toString();
    }

    private static void socialAccount(String cmd, String funcName, String type) {
        InterfaceUser user = (InterfaceUser) getPlugin("user");
        if (user == null) {
            return;
        }
        // Recorded before the plugin call, so even a result reported during that call finds its
        // command.
        mAskedCmd.put(funcName, cmd);
        if ("bindSocialAccount".equals(funcName)) {
            user.bindSocialAccount(type);
        } else {
            user.switchSocialAccount(type);
        }
    }

    /**
     * request 为 {"funcType":..,"funcName":..,"funcParams":..}：调用该类插件中同名的 public 方法
     * （有 funcParams 时传入这一个字符串参数），返回其字符串结果或 ""
     */
    private static String callCustomFunction(String cmd, JSONObject request) throws JSONException {
        String funcName = request.getString("funcName");
        // Recorded before any branch, so a result for this name that reaches customFunctionRespon
        // returns under this command.
        mAskedCmd.put(funcName, cmd);
        if ("openWebview".equals(funcName)) {
            // openWebview needs funcParams; getString throws if it is missing.
            ApplicationTool.getInstance().showWebView(request.getString("funcParams"));
            return "";
        }
        if ("googlePushToken".equals(funcName)) {
            InterfacePush push = (InterfacePush) getPlugin("push");
            if (push != null) {
                // The token is not returned here; PushWrapper passes it on when the plugin reports
                // code 1.
                push.startPush();
            }
            return "";
        }
        // funcType selects the plugin by type, as "user" and "iap" do above.
        Object plugin = getPlugin(request.getString("funcType"));
        if (plugin == null) {
            return "";
        }
        try {
            Object ret;
            if (request.has("funcParams")) {
                // getMethod finds only public methods, inherited ones included, taking exactly one
                // String; funcName showReward with funcParams x calls showReward("x") on the
                // plugin.
                ret = plugin.getClass().getMethod(funcName, String.class).invoke(plugin, request.getString("funcParams"));
            } else {
                ret = plugin.getClass().getMethod(funcName).invoke(plugin);
            }
            // void methods and non-String results both give "".
            return ret instanceof String ? (String) ret : "";
        } catch (Exception e) {
            Log.e(LOG_TAG, "call " + funcName + " failed", e);
            return "";
        }
    }

    private static Object getPlugin(String type) {
        // A missing plugin is logged, and each caller then skips the command.
        Object plugin = RSDKPlatform.getInstance().getPlugin(type);
        if (plugin == null) {
            Log.e(LOG_TAG, "no " + type + " plugin");
        }
        return plugin;
    }

    private static void logEvent(String name, Hashtable<String, String> params) {
        // Every loaded analytics plugin gets the same event name and parameter table.
        for (Object analytics : RSDKPlatform.getInstance().getPlugins("analytics")) {
            ((InterfaceAnalytics) analytics).logEvent(name, params);
        }
    }

    private static Hashtable<String, String> toHashtable(JSONObject json) {
        Hashtable<String, String> table = new Hashtable<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON null values are left out; all other values, nested objects included, become
            // their string text.
            if (!json.isNull(key)) {
                table.put(key, json.optString(key));
            }
        }
        return table;
    }

    private static void LogD(String msg) {
        Log.d(LOG_TAG, msg);
    }
}
