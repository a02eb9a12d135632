/*
 * Process-wide singleton that holds the debug-login state shared by the debug plugins. userLogin
 * stores the callback and opens RSDKDebugActivity with type "login". login(activity) shows a
 * dialog on a given activity, records the uid, reports to the stored callback and finishes that
 * activity through setResut. initSDK must run first, because startActivity uses the context it
 * saves.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.peltetra.Util.devicehelper.DeviceHelper;

/**
 * 调试插件（IAPDebug、PushDebug）的公共部分：调试账号登录，以及承载登录、支付对话框的 RSDKDebugActivity
 */
public class DebugWrapper {
    private static final String LOG_TAG = "DebugWrapper";
    private static final String PLUGIN_VERSION = "1.0.0";
    private static final String SDK_VERSION = "1.0.0";
    private static final String SDK_SERVER_NAME = "debug";

    /**
     * Shared by all debug plugins, so the plugin id, login flag and uid are common to them.
     */
    private static DebugWrapper mInstance;
    private Context mContext;
    /**
     * Stays "" until initSDK runs, and remains "" if the class has no plugin_table entry.
     */
    private String mPluginId = "";
    private boolean isInited = false;
    private boolean isLogined = false;
    /**
     * Set only when the debug login is confirmed; nothing in this class resets it.
     */
    private String sUid = "";
    /**
     * Holds the callback from the most recent userLogin; the dialog buttons call it, so login
     * needs an earlier userLogin.
     */
    private ILoginCallback mLoginCallback;

    public static DebugWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new DebugWrapper();
        }
        return mInstance;
    }

    /**
     * 只初始化一次，插件 id 取自第一个配置的调试插件
     */
    public void initSDK(Context context, String className) {
        // Later calls are ignored, even with another className or context, so the first plugin to
        // initialize fixes mPluginId and mContext.
        if (isInited) {
            return;
        }
        mContext = context;
        mPluginId = PluginWrapper.getSuportPluginId(className);
        isInited = true;
    }

    public String getPluginId() {
        return mPluginId;
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getSDKServerName() {
        return SDK_SERVER_NAME;
    }

    public boolean isInited() {
        return isInited;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public String getUserID() {
        return sUid;
    }

    /**
     * Any failure here, such as a missing network-state permission, counts as unreachable.
     */
    public boolean networkReachable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        } catch (Exception e) {
            Log.e(LOG_TAG, "getActiveNetworkInfo", e);
            return false;
        }
    }

    /**
     * 保存回调，打开登录页面；结果由 login 对话框交给回调
     */
    public void userLogin(ILoginCallback callback) {
        mLoginCallback = callback;
        startActivity("login");
    }

    /**
     * 调试账号登录对话框：确认后以本机的调试账号登录，取消则登录失败，之后关闭该页面
     */
    public void login(final Activity activity) {
        // Built from the per-install id (udid abc gives debug_abc), so the debug account stays the
        // same across launches of this install.
        final String debugUid = "debug_" + DeviceHelper.getUdid(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("调试登录");
        builder.setMessage("此为模拟SDK登录功能，只用于测试\n调试账号：" + debugUid);
        // The dialog cannot be dismissed by back press or an outside touch, so it closes only
        // through one of the two buttons, each of which produces a result.
        builder.setCancelable(false);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isLogined = true;
                sUid = debugUid;
                // 2 is the code UserWrapper.onActionResult forwards as a successful sdkcmd_login;
                // the callback runs before the activity is finished.
                mLoginCallback.onSuccessed(2, debugUid);
                setResut(activity);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 6 is among the codes UserWrapper.onActionResult forwards as a failed
                // sdkcmd_login.
                mLoginCallback.onFailed(6, "login canceled");
                setResut(activity);
            }
        });
        builder.show();
    }

    /**
     * 打开 RSDKDebugActivity，type 为 "login" 或 "pay"
     */
    public void startActivity(String type) {
        // mContext comes from initSDK and is null before it runs.
        Intent intent = new Intent(mContext, RSDKDebugActivity.class);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }

    /**
     * 结束调试页面
     */
    public void setResut(Context context) {
        // Contexts that are not activities are ignored, so passing the application context closes
        // nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
