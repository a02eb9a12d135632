/*
 * Returns a per-install identifier: a random UUID created on the first call and stored in private
 * SharedPreferences, then read back on every later call. Clearing app data or reinstalling
 * produces a new one.
 */
package com.peltetra.Util.devicehelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识：首次生成后保存在SharedPreferences中
 */
public class DeviceHelper {

    private static final String PREFS_NAME = "DeviceHelper";
    private static final String KEY_UDID = "udid";

    public static String getUdid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = preferences.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply() writes to disk in the background, but the in-memory preferences hold the
            // value at once, so a repeat call in the same process returns the same id.
            preferences.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }
}
