/*
 * Reports whether the device looks like an emulator by matching Build fingerprint, model,
 * manufacturer, hardware, brand, device and product against emulator markers; any single match
 * returns true.
 */
package com.unity3d.player.base;

import android.content.Context;
import android.os.Build;

/**
 * 根据Build信息判断是否运行在模拟器上
 */
public class CheckSimulator {

    /**
     * The context is not used; only the static Build fields decide.
     */
    public static boolean isSimulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk");
    }
}
