/*
 * Sets up app-wide services when the process starts: the Helpshift handler first, then Bugly crash
 * reporting with an app id read from manifest meta-data. A static exit finishes the current Unity
 * activity and kills the process.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.peltetra.framework.HelpshiftApplicationHandler;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.base.BuglyUserStrategy;

public class UnityApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HelpshiftApplicationHandler.handler(this);

        //Bugly崩溃上报，appId取自manifest的meta-data
        try {
            String buglyAppId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("BUGLY_APPID");
            // Bugly's debug flag follows whether the APK is built debuggable, not RSDK.isDebug.
            boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            CrashReport.initCrashReport(this, buglyAppId, isDebug, BuglyUserStrategy.getBuglyUserStrategy(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束当前Activity并杀掉进程
     */
    public static void exit() {
        UnityPlayer.currentActivity.finish();
        // Killing the process right after finish ends the app without waiting for the activity's
        // own teardown.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
