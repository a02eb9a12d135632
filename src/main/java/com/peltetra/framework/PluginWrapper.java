/*
 * Static helper shared by the plugins. It owns a main-looper Handler for running work on the UI
 * thread and reads plugin ids and names from the plugin_table in Wrapper's config. It also keeps
 * the list of IActivityCallback registrations. Each static lifecycle method passes its event to
 * every registered callback in registration order, so plugins see an event only if the host
 * activity calls these methods from its own overrides.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 插件公共工具：主线程调度、插件表查询，并把宿主 Activity 的生命周期转发给所有注册的插件
 */
public class PluginWrapper {
    /**
     * Created on first use rather than when the class loads.
     */
    private static Handler mMainHandler;
    /**
     * Copy-on-write, so a callback that registers another during a dispatch does not break the
     * loop; the new one misses the event that is already being dispatched. Registering the same
     * callback twice makes it receive every event twice.
     */
    private static final List<IActivityCallback> mActivityCallbacks = new CopyOnWriteArrayList<>();

    public static void init(Activity activity) {
        // Loads the config only the first time; once a config exists, Wrapper.init returns without
        // reading.
        Wrapper.init(activity);
    }

    private static Handler getMainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    /**
     * 在主线程中立即执行，其他线程中投递到主线程
     */
    public static void runOnMainThread(Runnable runnable) {
        // The looper comparison tells whether the caller is on the main thread. Running inline
        // keeps the work in order with the caller's own code, unlike postOnMainThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * 总是投递到主线程，稍后执行
     */
    public static void postOnMainThread(Runnable runnable) {
        // Even from the main thread, the runnable waits until the current message finishes, so it
        // runs after the caller returns.
        getMainHandler().post(runnable);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        mActivityCallbacks.add(callback);
    }

    /**
     * 插件表中该类的插件 id，没有时为 ""
     */
    public static String getSuportPluginId(String className) {
        return getPluginParm(className, "id");
    }

    /**
     * 插件表中该类的服务器名，没有时为 ""
     */
    public static String getSuportPluginname(String className) {
        return getPluginParm(className, "name");
    }

    private static String getPluginParm(String className, String key) {
        // Example: with plugin_table {"IAPDebug":{"id":600001}}, the id lookup for IAPDebug
        // returns "600001", because optString turns numbers into text; the name lookup returns "".
        JSONObject table = Wrapper.config().optJSONObject("plugin_table");
        JSONObject plugin = table == null ? null : table.optJSONObject(className);
        return plugin == null ? "" : plugin.optString(key);
    }

    public static void onCreate(Bundle savedInstanceState) {
        // If a callback throws, the callbacks after it in the list miss the event; the same holds
        // for every dispatcher below.
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onCreate(savedInstanceState);
        }
    }

    public static void onStart() {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onStart();
        }
    }

    public static void onRestart() {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onRestart();
        }
    }

    public static void onResume() {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onResume();
        }
    }

    public static void onPause() {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onPause();
        }
    }

    public static void onStop() {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onStop();
        }
    }

    public static void onDestroy() {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onNewIntent(intent);
        }
    }

    public static void onBackPressed() {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onBackPressed();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onSaveInstanceState(outState);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityCallback callback : mActivityCallbacks) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
