/*
 * Holds the SDK configuration as one static JSONObject and answers lookups into it. init reads the
 * asset once, unless setConfig has already supplied a config. Every getter goes through config(),
 * which returns an empty object while nothing is loaded, so early lookups give empty results
 * instead of throwing.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.framework.java.RSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 配置（assets/rsdk_config.json）：
 * plugins 要加载的插件类名，plugin_table 插件类名 -> id 与服务器名，
 * developer_info 插件读取的开发者参数，servers 服务器名 -> RSDK 服务器地址与子应用 id
 */
public class Wrapper {
    private static final String LOG_TAG = "Wrapper";
    private static final String CONFIG_FILE = "rsdk_config.json";
    /**
     * null until init or setConfig succeeds.
     */
    private static JSONObject mConfig;

    /**
     * 首次调用时从 assets 读取配置；已由 setConfig 给出配置时不再读取
     */
    static void init(Context context) {
        if (mConfig != null) {
            return;
        }
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The asset size is not known in advance, so it is read in 4096-byte chunks into
            // memory until read returns -1.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The bytes are decoded as UTF-8 and parsed; invalid JSON throws here and is caught
            // below.
            setConfig(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(LOG_TAG, "read " + CONFIG_FILE + " failed", e);
        }
    }

    /**
     * 使用给定的配置 JSON（格式同 assets/rsdk_config.json），例如宿主在 SDK 初始化前换成调试插件
     */
    public static void setConfig(String json) throws JSONException {
        // Replaces any current config, even after init; if parsing fails, the exception is thrown
        // before the assignment and the previous config stays.
        mConfig = new JSONObject(json);
    }

    static JSONObject config() {
        // Returns a new empty object when nothing is loaded, so opt lookups give null or "", and
        // anything written to it is lost.
        return mConfig == null ? new JSONObject() : mConfig;
    }

    public static Hashtable<String, String> getDeveloperInfo() {
        Hashtable<String, String> info = new Hashtable<>();
        JSONObject developerInfo = config().optJSONObject("developer_info");
        if (developerInfo != null) {
            Iterator<String> keys = developerInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text ({"app_id":123} gives "123"); a new
                // table is built on each call.
                info.put(key, developerInfo.optString(key));
            }
        }
        return info;
    }

    /**
     * 要加载的插件类名（com.peltetra.framework 包内）
     */
    public static List<String> getPlugins() {
        List<String> plugins = new ArrayList<>();
        JSONArray array = config().optJSONArray("plugins");
        // A missing plugins array gives an empty list; entries keep their config order.
        for (int i = 0; array != null && i < array.length(); i++) {
            plugins.add(array.optString(i));
        }
        return plugins;
    }

    public static boolean isDebugMode() {
        return RSDK.isDebug;
    }

    /**
     * 服务器名对应的参数，没有时为 ""
     */
    static String getServerParm(String name, String key) {
        // Example: with servers {"main":{"r_order_url":"u"}}, the name main and key r_order_url
        // give "u", while any other name or key gives "".
        JSONObject servers = config().optJSONObject("servers");
        JSONObject server = servers == null ? null : servers.optJSONObject(name);
        return server == null ? "" : server.optString(key);
    }

    public static String getSDKParm_r_order_url(String name) {
        return getServerParm(name, "r_order_url");
    }

    public static String getSDKParm_r_nofify_url(String name) {
        return getServerParm(name, "r_nofify_url");
    }

    public static String getChannelParm_r_sub_app_id(String name) {
        return getServerParm(name, "r_sub_app_id");
    }
}
