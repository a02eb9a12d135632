/*
 * Loads SDK plugins by class name from Wrapper's configured list and keeps them in one
 * process-wide list that callers query by a type string. loadPlugins must run first, because
 * getPlugins, getPlugin, setDebug and getSubAppId all read that list, and it stays empty until
 * then. A type string maps to an interface through PLUGIN_TYPES, so a plugin that implements two
 * of the interfaces is returned under both types.
 */
package com.peltetra.framework.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peltetra.framework.DebugWrapper;
import com.peltetra.framework.InterfaceAds;
import com.peltetra.framework.InterfaceAnalytics;
import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.InterfacePush;
import com.peltetra.framework.InterfaceUser;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.java.RSDK;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 平台：持有配置中加载的插件
 */
public class RSDKPlatform {
    private static final String LOG_TAG = "RSDKPlatform";
    private static RSDKPlatform mInstance;
    /**
     * 插件类型（与自定义接口的 funcType 相同）-> 接口
     */
    private static final Hashtable<String, Class<?>> PLUGIN_TYPES = new Hashtable<>();

    static {
        PLUGIN_TYPES.put("user", InterfaceUser.class);
        PLUGIN_TYPES.put("iap", InterfaceIAP.class);
        PLUGIN_TYPES.put("push", InterfacePush.class);
        PLUGIN_TYPES.put("analytics", InterfaceAnalytics.class);
        PLUGIN_TYPES.put("ads", InterfaceAds.class);
    }

    /**
     * Kept in load order, so getPlugin returns the earliest configured plugin of a type.
     */
    private final List<Object> mPlugins = new ArrayList<>();

    public static RSDKPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new RSDKPlatform();
        }
        return mInstance;
    }

    /**
     * 按配置的类名以 (Context) 构造各插件，插件在构造时自行初始化；调试插件先初始化 DebugWrapper
     */
    public void loadPlugins(Activity activity) {
        // Clearing first means a repeated call replaces the loaded set instead of appending a
        // second copy of every plugin.
        mPlugins.clear();
        for (String className : Wrapper.getPlugins()) {
            try {
                // The matching debug wrapper is set up before its plugin is constructed, so it is
                // ready when that plugin initialises itself inside its constructor.
                if (DebugWrapper.getInstance().getSDKServerName().equals(PluginWrapper.getSuportPluginname(className))) {
                    DebugWrapper.getInstance().initSDK(activity, className);
                }
                // Names resolve inside PluginWrapper's package, so a configured name must be a
                // simple class name there, and the class needs a public constructor taking a
                // Context; the Activity is passed as that Context.
                Class<?> pluginClass = Class.forName(PluginWrapper.class.getPackage().getName() + "." + className);
                mPlugins.add(pluginClass.getConstructor(Context.class).newInstance(activity));
                Log.d(LOG_TAG, "plugin loaded: " + className);
            } catch (Exception e) {
                Log.e(LOG_TAG, "load plugin " + className + " failed", e);
            }
        }
    }

    /**
     * 该类型（user、iap、push、analytics、ads）的全部插件
     */
    public List<Object> getPlugins(String type) {
        List<Object> plugins = new ArrayList<>();
        // An unknown type gives null here; the null check below then yields an empty list rather
        // than an exception.
        Class<?> pluginType = PLUGIN_TYPES.get(type);
        for (Object plugin : mPlugins) {
            if (pluginType != null && pluginType.isInstance(plugin)) {
                plugins.add(plugin);
            }
        }
        return plugins;
    }

    /**
     * 该类型的第一个插件，没有时为 null
     */
    public Object getPlugin(String type) {
        List<Object> plugins = getPlugins(type);
        // Null both for an unknown type and for a known type with nothing loaded.
        return plugins.isEmpty() ? null : plugins.get(0);
    }

    public void setDebug(boolean debug) {
        // The global flag is set before any plugin is told, and it is set even when no plugins are
        // loaded.
        RSDK.isDebug = debug;
        for (Object plugin : mPlugins) {
            // The else-if chain tells each plugin once, through the first interface it matches in
            // the order user, iap, push, analytics, ads.
            if (plugin instanceof InterfaceUser) {
                ((InterfaceUser) plugin).setDebugMode(debug);
            } else if (plugin instanceof InterfaceIAP) {
                ((InterfaceIAP) plugin).setDebugMode(debug);
            } else if (plugin instanceof InterfacePush) {
                ((InterfacePush) plugin).setDebugMode(debug);
            } else if (plugin instanceof InterfaceAnalytics) {
                ((InterfaceAnalytics) plugin).setDebugMode(debug);
            } else if (plugin instanceof InterfaceAds) {
                ((InterfaceAds) plugin).setDebugMode(debug);
            }
        }
    }

    /**
     * 用户插件所在渠道的子应用 id
     */
    public String getSubAppId() {
        Object user = getPlugin("user");
        // Returns an empty string when no user plugin is loaded; otherwise the user plugin's
        // simple class name goes through PluginWrapper.getSuportPluginname, and that result is the
        // key given to Wrapper.getChannelParm_r_sub_app_id.
        return user == null ? "" : Wrapper.getChannelParm_r_sub_app_id(PluginWrapper.getSuportPluginname(user.getClass().getSimpleName()));
    }
}
