/*
 * Passes push plugin results to the game. Only code 1 is acted on: its msg, the token, goes back
 * as sdkcmd_call_custom_func_callback with code 0 and body
 * {"functionName":"googlePushToken","params":token}. Every other code is only logged.
 */
package com.peltetra.framework;

import android.util.Log;

import com.peltetra.framework.cmd.PlatformUtil;

/**
 * 推送插件的结果转发：1 为推送 token，交给游戏的 googlePushToken 回调
 */
public class PushWrapper {
    private static final String LOG_TAG = "PushWrapper";

    public static void onActionResult(InterfacePush adapter, int code, String msg) {
        Log.d(LOG_TAG, "onActionResult(" + code + ", " + msg + ") invoked!");
        if (code == 1) {
            PlatformUtil.cmdRespon("sdkcmd_call_custom_func_callback", "0",
                    PlatformUtil.customFunctionInfo("googlePushToken", msg));
        }
    }
}
