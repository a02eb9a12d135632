/*
 * Hosts the UnityPlayer view as the game's main activity, starts the SDK only after the permission
 * check passes, and forwards each lifecycle and result callback to PluginWrapper so that the
 * loaded plugins see it. onCreate runs in this order: player view, SdkUtil instance, connectivity
 * receiver, permission check, then PluginWrapper.onCreate. onResume and onPause also notify
 * CMDCompatibility, and permission results go to ApplicationTool as well. Helper methods store the
 * novice-guidance flag in private preferences and report whether the active network is Wi-Fi or
 * mobile.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.peltetra.Util.PermissionsChecker;
import com.peltetra.framework.PluginWrapper;
import com.unity3d.player.base.ApplicationTool;
import com.unity3d.player.base.CMDCompatibility;
import com.unity3d.player.base.NetworkConnectChangedReceiver;

/**
 * 游戏主Activity：承载UnityPlayer，权限检查通过后初始化SDK，并把生命周期转发给各插件
 */
public class UnityPlayerActivity extends Activity {

    private static final String PREFS_NAME = "UnityPlayerActivity";
    private static final String KEY_NOVICE_GUIDANCE = "isThroughNoviceGuidance";

    protected UnityPlayer mUnityPlayer;
    private NetworkConnectChangedReceiver mNetworkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // SdkUtil receives the activity here, before the permission callback can call
        // SdkUtil.initSDK, which only happens later and only on success.
        SdkUtil.initInstance(this);

        //监听网络切换
        mNetworkReceiver = new NetworkConnectChangedReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        //权限检查通过后初始化SDK，拒绝则退出
        PermissionsChecker.getInstance().setOnClickListener(this, new PermissionsChecker.PermissionsCheckerCallback() {
            @Override
            public void onSuccessed() {
                SdkUtil.initSDK();
            }

            @Override
            public void onFailed() {
                // Refusing the permissions finishes the activity and kills the process, so the
                // game never runs without them.
                UnityApplication.exit();
            }
        });
        PluginWrapper.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginWrapper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginWrapper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
        CMDCompatibility.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
        CMDCompatibility.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginWrapper.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before plugins tear down and before super.onDestroy, so it
        // cannot outlive the activity it was registered on.
        unregisterReceiver(mNetworkReceiver);
        PluginWrapper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginWrapper.onNewIntent(intent);
    }

    //返回键由游戏自己处理，不结束Activity
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the key reaches only the plugins.
        PluginWrapper.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PluginWrapper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then every plugin sees the result whatever its requestCode.
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PluginWrapper.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PluginWrapper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both PluginWrapper and ApplicationTool receive every result, whatever its requestCode.
        ApplicationTool.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 记录是否已通过新手引导
     */
    public void setNoviceGuidanceStatus(boolean status) {
        // apply writes in the background; the flag sits under isThroughNoviceGuidance in the
        // private preference file named UnityPlayerActivity, and nothing in this class reads it
        // back.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_NOVICE_GUIDANCE, status).apply();
    }

    //当前网络是否为WiFi
    public boolean isWiFi(Context context) {
        return isActiveNetworkType(context, ConnectivityManager.TYPE_WIFI);
    }

    //当前网络是否为移动网络
    public boolean isMobile(Context context) {
        return isActiveNetworkType(context, ConnectivityManager.TYPE_MOBILE);
    }

    private boolean isActiveNetworkType(Context context, int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, when it is not connected, or when it is of
        // another type; for example, a connected mobile network makes isWiFi false and isMobile
        // true.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == type;
    }
}
