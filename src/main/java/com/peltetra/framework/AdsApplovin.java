/*
 * Ad plugin whose constructor starts ApplovinWrapper, passing the developer parameters from
 * Wrapper and itself as the plugin. Reward creation and display calls are then forwarded to the
 * same ApplovinWrapper singleton. The platform reaches createReward and showReward by name through
 * its custom function call and passes the raw info string through unchanged.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

/**
 * AppLovin 激励广告插件，由 ApplovinWrapper 完成初始化与广告的加载、展示
 */
public class AdsApplovin implements InterfaceAds {
    private static final String LOG_TAG = "AdsApplovin";

    public AdsApplovin(Context context) {
        // 初始化结果只记录，不交给游戏
        ApplovinWrapper.getInstance().initSDK(context, "AdsApplovin", Wrapper.getDeveloperInfo(), this, new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                Log.d(LOG_TAG, "init success: " + code + " " + msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(LOG_TAG, "init failed: " + code + " " + msg);
            }
        });
    }

    public void createReward(String info) {
        ApplovinWrapper.getInstance().createReward(info);
    }

    public void showReward(String info) {
        ApplovinWrapper.getInstance().showReward(info);
    }

    @Override
    public void setDebugMode(boolean debug) {
        Log.d(LOG_TAG, "setDebugMode(" + debug + ") invoked! it is not used.");
    }
}
