/*
 * Shows the message as a short Toast over the activity held in UnityPlayer.currentActivity.
 */
package com.peltetra.Util;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * 校验失败时提示用户
 */
public class RSDKChecker {

    public static void showErrorMessage(String message) {
        Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
    }
}
