/*
 * Routes string commands from the Unity side either to native handlers or to the platform layer,
 * and reports results back to Unity as JSON objects of the form {cmd, code, info}. All state is
 * static and shared: the activity stored by initInstance, the proxy stored by setProxy, and the
 * debug flag that gates print. initInstance must run before initSDK and before any command that
 * touches the activity. initSDK either shows a blocking no-network dialog or initializes the
 * platform with a listener. That listener routes every asynchronous platform callback through
 * CMDCompatibility, while cmdRespon and cmdImRespon push results to Unity with UnitySendMessage.
 */
package com.unity3d.player;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.peltetra.Util.ResourcesUtil;
import com.peltetra.framework.cmd.PlatformListener;
import com.peltetra.framework.cmd.PlatformUtil;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.unity3d.player.base.ApplicationTool;
import com.unity3d.player.base.CMDCompatibility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SdkUtil {

    /**
     * 是否开启调试模式,关闭时不打印日志
     */
    private static boolean _isDebug = true;

    /** Activity实例 **/
    private static UnityPlayerActivity _appInstance;

    /**
     * SDK是否初始化的标识
     */
    private static boolean _initSdkFlag;


    /**
     * Set by setProxy; GetCrashInfo returns an empty string while this is still null.
     */
    private static SDKProxy _sdkProxy;

    public static boolean useSdk = true;

    /**
     * Names used with UnitySendMessage: NativeRespon is the target object, and Respon or ImRespon
     * is the method that receives the JSON.
     */
    private static String Respon = "Respon";
    private static String ResponSync = "ResponSync";
    private static String NativeRespon = "NativeRespon";
    private static String ImRespon = "ImRespon";


    /**
     * Writes to standard output only while _isDebug is true; setDebug changes the flag at runtime.
     */
    public static void print(String logStr){
        if(_isDebug){
            System.out.println(String.format("======sdkLog=======%s", logStr));
        }
    }

    /**
     * 访问SDK方法
     *
     * @param cmd 行为事件
     * @param info 参数
     */
    public static void visitCmd(String cmd, String info) throws JSONException {
        print(String.format("=============--HZ--(visitCmd)============cmd：%s  ========info：%s",cmd,info));
        // Commands without a case here fall through to PlatformUtil.visitCmd with cmd and info
        // unchanged; login and pay first record state in CMDCompatibility and are then forwarded
        // as well.
        switch (cmd) {

            case "restart_Application": {
                restartApplication();
                break;
            }

            case "get_app_memory": {
                // 获取游戏PSS内存、可以整个APP可用内存
                getAppMemory();
                break;
            }

        case "sdkcmd_set_debug":{
                // info is lowercased so "TRUE" or "True" enables logging; any other text disables
                // it.
                setDebug(info.toLowerCase());
                break;
            }

            case "sdkcmd_removesplashview":{
                // 无需处理
                break;
            }

            case "sdkcmd_startpush":{
                // 启动push
                CMDCompatibility.getInstance().getFirebasePushToken();
                break;
            }

            case "sdk_cmd_open_webview":{
                openWebview(info);
                break;
            }

            case "sdkcmd_isThroughNoviceGuidance":{
                // Uses the activity stored by initInstance, so that call must have happened first.
                _appInstance.setNoviceGuidanceStatus(true);
                break;
            }
            case "sdkcmd_call_custom_func":{
                CMDCompatibility.getInstance().cmdCustomFunction(info);
                break;
            }

            case "sdkcmd_login":{
                // The start time is taken before forwarding so it covers the whole platform login
                // call.
                CMDCompatibility.getInstance().setLoginStartTime(System.currentTimeMillis());
                PlatformUtil.visitCmd(cmd,info);
                break;
            }

            case "sdkcmd_authlogin":{
                CMDCompatibility.getInstance().authlogin(info);
                break;
            }

            case "sdkcmd_pay":{
                CMDCompatibility.getInstance().setPayInfo(info);
                PlatformUtil.visitCmd(cmd,info);
                break;
            }
            default: {
                PlatformUtil.visitCmd(cmd,info);
                break;
            }
        }
    }


    /**
     * Builds the JSON sent to the Respon method; for example, cmd "x", code "0", info "ok" gives
     * {"cmd":"x","code":"0","info":"ok"}.
     */
    public static void cmdRespon(String cmd,String code,String info){
        print(String.format("=============--HZ--(cmdRespon)============cmd：%s  ============code：%s  ========info：%s",cmd,code,info));
        JsonObject sJson = new JsonObject();
        sJson.addProperty("cmd",cmd);
        sJson.addProperty("code",code);
        sJson.addProperty("info",info);

        // For the ad-capped query the second addProperty replaces info with a nested JSON string,
        // so info "true" becomes "{\"is_ad_capped\":\"true\"}".
        if("sdk_cmd_is_ad_capped".equals(cmd)){
            JsonObject infoJson = new JsonObject();
            infoJson.addProperty("is_ad_capped",info);
            sJson.addProperty("info",infoJson.toString());
        }

        UnityPlayer.UnitySendMessage(NativeRespon,Respon,sJson.toString());
    }


    /**
     * Same JSON shape as cmdRespon but delivered to ImRespon, and every such message is also
     * passed to reportException.
     */
    public static void cmdImRespon(String cmd,String code,String info){
        print(String.format("=============--HZ--(cmdImRespon)============cmd：%s  ============code：%s  ========info：%s",cmd,code,info));
        JsonObject sJson = new JsonObject();
        sJson.addProperty("cmd",cmd);
        sJson.addProperty("code",code);
        sJson.addProperty("info",info);
        UnityPlayer.UnitySendMessage(NativeRespon,ImRespon,sJson.toString());
        // 异常上报
        CMDCompatibility.getInstance().reportException(cmd, code, info);
    }



    /**
     * Synchronous path: the result is returned directly instead of being sent through
     * UnitySendMessage, and code is always "0" whatever the call produced.
     */
    public static String visitCmdSync(String cmd,String info) throws JSONException {
        print(String.format("=============--HZ--(visitCmdSync)============cmd：%s  ========info：%s",cmd,info));
        String retInfo;
        if("sdkcmd_call_custom_func_synchronous".equals(cmd)){
            retInfo = CMDCompatibility.getInstance().cmdCustomFunction(info);
        }else {
            retInfo = PlatformUtil.visitCmd(cmd,info);
        }
        print(String.format("=============--HZ--(cmdRespon)============cmd：%s  ============code：0  ========info：%s",cmd,retInfo));
        JsonObject sJson = new JsonObject();
        sJson.addProperty("cmd",cmd);
        sJson.addProperty("code","0");
        sJson.addProperty("info",retInfo);
        return sJson.toString();
    }


    /**
     * Empty string when no proxy has been set; otherwise whatever the proxy reports.
     */
    public static String GetCrashInfo(){
        if(_sdkProxy == null)
            return "";
        String retInfo = _sdkProxy.OnCrashRetInfo();
        print(String.format("=============--HZ--(GetCrashInfo)============ retInfo:%s",retInfo));
        return retInfo;
    }

    /**
     * 保存Activity实例
     */
    public static void initInstance(UnityPlayerActivity appInstance) {
        _appInstance = appInstance;
    }


    /**
     * 设置代理
     * @param sdkProxy
     */
    public static void setProxy(SDKProxy sdkProxy){
        _sdkProxy = sdkProxy;
    }



    /**
     * 设置打印日志
     */
    public static void setDebug(String isDebug) {
        // Exact, case-sensitive match on "true"; the same flag is pushed to RSDKPlatform so both
        // layers log together.
        _isDebug = isDebug.equals("true");
        RSDKPlatform.getInstance().setDebug(_isDebug);
    }


    /**
     * 获取游戏PSS内存
     */
    public static void getAppMemory() {
        // Every value starts at "0", so a failure partway through keeps the values already read
        // and leaves the rest at "0".
        Map<String, Object> paramMap = new HashMap<String, Object>();
        String totalPss = "0";
        String privateDirty = "0";
        String availMem = "0";
        try {
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            // getTotalPss reports kilobytes, so dividing by 1024 gives megabytes: 204800 KB
            // becomes "200".
            totalPss = String.valueOf(memInfo.getTotalPss() / 1024l);
            privateDirty = String.valueOf(memInfo.getTotalPrivateDirty() / 1024l);
            ActivityManager manager = (ActivityManager) UnityPlayer.currentActivity
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            // availMem is in bytes, so dividing by 1024*1024 gives megabytes: 1610612736 bytes
            // becomes "1536".
            availMem = String.valueOf(info.availMem / (1024 * 1024));
        } catch (Exception e) {
            // 获取失败的项保持为"0"
        }
        print(String.format("=============--WXB1234)============getTotalPss：%s" + "  ============getTotalPrivateDirty：%s ============availMem: %s", totalPss, privateDirty, availMem));
        // privateDirty is only logged; the reply carries just pss and availMemory, for example
        // {"pss":"200","availMemory":"1536"}.
        paramMap.put("pss", totalPss);
        paramMap.put("availMemory", availMem);
        cmdRespon("get_app_memory", "0",
            ApplicationTool.getInstance().getGson().toJson(paramMap));
    }


    /**
     * Fallback dialog texts, replaced by localized resource strings each time the no-network
     * dialog is built.
     */
    private static String tipsText = "No network detected. Please try again later.";
    private static String confirmText = "confirm";
    private static String cancelText = "cancel";

    /**
     * 初始化SDK
     *
     */
    public static void initSDK() {
        _initSdkFlag = false;

        // With neither Wi-Fi nor mobile data, initialization stops here. The dialog cannot be
        // dismissed, and both buttons end the app; the positive button opens the wireless settings
        // first.
        if (!_appInstance.isWiFi(_appInstance) && !_appInstance.isMobile(_appInstance)) {
            // 网络未连接，弹窗
            AlertDialog.Builder builder = new AlertDialog.Builder(_appInstance);
            tipsText = _appInstance.getString(ResourcesUtil.getStringId(_appInstance, "RSDK_TEXT_NETWORK_UNREACHABLE"));
            confirmText = _appInstance.getString(ResourcesUtil.getStringId(_appInstance, "RSDK_TEXT_PROMPT"));
            cancelText = _appInstance.getString(ResourcesUtil.getStringId(_appInstance, "RSDK_EXIT_CANCEL"));
            builder.setCancelable(false);
            builder.setMessage(tipsText);
            builder.setTitle("");
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    Intent it = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    _appInstance.startActivity(it);
                    UnityApplication.exit();
                }
            });
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UnityApplication.exit();
                }
            });
            builder.show();
            return;
        }

        mRSDKPlatform = RSDKPlatform.getInstance();
        // Forwards every platform callback unchanged to CMDCompatibility.compatibilityRespon.
        PlatformListener platformListener = new PlatformListener() {
            @Override
            public void callback(final String cmd, final String code, final String info) {
                CMDCompatibility.getInstance().compatibilityRespon(cmd,code,info);
            }
        };
        // appKey, appSecret and privateKey are declared below, but static initializers run when
        // the class loads, so they are already set here.
        PlatformUtil.initSDK(_appInstance,appKey,appSecret,privateKey,platformListener);

    }

    //sdk初始化
    private static String appKey = "YOUR_APP_KEY";
    private static String appSecret = "YOUR_APP_SECRET";
    private static String privateKey = "YOUR_PRIVATE_KEY";


    //开放sdk的对外方法
    private static RSDKPlatform mRSDKPlatform;

    public static void restartApplication() {
        // Ends the current process immediately, so nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 加载网页
     * @param url
     */
    public static void openWebview(String url) {
        // Hands the URL to whatever app handles ACTION_VIEW. A parse error or a missing handler is
        // caught and only logged.
        Intent intent=new Intent(Intent.ACTION_VIEW);
        try {
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            _appInstance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
