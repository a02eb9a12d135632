/*
 * Builds a crash-report user strategy whose callback adds extra key-value data while a crash is
 * being handled, using the crash info SdkUtil provides at that moment.
 */
package com.unity3d.player.base;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.SdkUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class BuglyUserStrategy {

    public static CrashReport.UserStrategy getBuglyUserStrategy(Context context) {

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // The map is always returned, and it stays empty when SdkUtil has no crash info to
                // attach.
                Map<String, String> map = new LinkedHashMap<>();
                String crashInfo = SdkUtil.GetCrashInfo();
                if (null != crashInfo) {
                    map.put("CrashInfo", crashInfo);
                }
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                // No extra binary data is attached to the report.
                return null;
            }
        });
        return strategy;
    }
}
