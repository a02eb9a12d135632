/*
 * Gathers app, device, locale and permission information for the Unity game and reports results
 * through SdkUtil.cmdRespon as JSON built by one shared Gson. A single lazily created instance
 * holds the session id, device id and the game data decrypted from an asset, so each is worked out
 * once and reused by later calls. Most entry points end in callBackToClient, which wraps a
 * function name and a params map under one command. A permission request started by
 * checkPermission finishes later in onRequestPermissionsResult, which answers under the same
 * function name.
 */
package com.unity3d.player.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltetra.Util.devicehelper.DeviceHelper;
import com.unity3d.player.SdkUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.base.webview.CommonWebViewActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用工具类
 */
public class ApplicationTool {
    /**
     * Shared by getGameData for parsing and by callBackToClient and getSystemLanguage for
     * serializing.
     */
    private Gson gson = new Gson();
    /**
     * Created on the first getSessionId call; it also replaces the Android ID when that is empty
     * or unreadable.
     */
    private String sessionId;
    private String uuid;
    /**
     * Decrypted asset config; it stays null until a read succeeds, so a failed read is retried on
     * the next call.
     */
    private HashMap<String, Object> gameData;
    private static ApplicationTool applicationTool;

    private ApplicationTool() {
    }

    /**
     * Returns the one instance, creating it on the first call.
     */
    public static ApplicationTool getInstance() {
        if (applicationTool == null) {
            applicationTool = new ApplicationTool();
        }
        return applicationTool;
    }

    public Gson getGson() {
        return gson;
    }

    //获取SDK需要用到的一些App基础信息
    public void getBaseInfo(final Context context) {
        // The cutout height arrives through a callback, so the whole info map is built and sent
        // only inside doEvent.
        GetCutoutHeight getCutoutHeight = new GetCutoutHeight();
        getCutoutHeight.getCutoutHeight(context, new GenericEventCallback<Integer>() {
            @Override
            public void doEvent(Integer cutoutHeight) {
                String versionName = "1.0";
                String versionCode = "1.0";

                // Gson reads JSON numbers into an Object map as Double, hence the double cast
                // before narrowing to int; e.g. 1001.0 becomes 1001.
                int subID = (int) ((double) getGameData(context, "subID"));
                int baseID = (int) ((double) getGameData(context, "baseID"));

                PackageManager packageManager = context.getPackageManager();
                // If the package lookup throws, the "1.0" defaults for name and code are kept.
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                    if (versionName == null) {
                        versionName = "1.0";
                    }

                    //获取版本号
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (packageInfo.getLongVersionCode() != 0) {
                            versionCode = String.valueOf(packageInfo.getLongVersionCode());
                        }
                    } else {
                        if (packageInfo.versionCode != 0) {
                            versionCode = String.valueOf(packageInfo.versionCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map map = new HashMap<String, Object>();
                map.put("bigAppId", baseID);
                map.put("subAppId", subID);
                map.put("pakeageName", context.getPackageName());
                map.put("versionName", versionName);
                map.put("versionCode", versionCode);
                // The platform tag joins a fixed prefix with subID, e.g. subID 7 gives
                // "rgoogle_7".
                map.put("sdkPlatform", "rgoogle_" + subID);
                map.put("sessionId", getSessionId());
                //登录上报字段
                map.put("devicesInfo", getDevicesInfo(context));

                //刘海屏高度
                map.put("cutoutHeight", cutoutHeight);
                map.put("pushToken", "");//推送字段

                callBackToClient("getBaseInfo", "0", map);
            }
        });

    }

    //获取设备信息
    public HashMap getDevicesInfo(Context context) {
        // Each guarded block stores "unKnown" for its own key on failure, so one bad lookup does
        // not stop the rest. The ID and emulator check are unguarded and can throw out of the
        // method.
        HashMap<String, Object> map = new HashMap<>();
        map.put("app_unique_id", getAndroidId(context));
        map.put("isEmulator", CheckSimulator.isSimulator(context));
        //品牌信息
        try {
            map.put("brand", Build.BRAND);
        } catch (Exception e) {
            map.put("brand", "unKnown");
        }
        //型号
        try {
            map.put("model", Build.MODEL);
        } catch (Exception e) {
            map.put("model", "unKnown");
        }

        //制造商
        try {
            map.put("manufacturer", Build.MANUFACTURER);
        } catch (Exception e) {
            map.put("manufacturer", "unKnown");
        }
        //操作系统版本
        try {
            map.put("os_version", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            map.put("os_version", "unKnown");
        }
        //运营商
        map.put("mobile_operator", "unKnown");
        //连接类型
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null or unavailable active network is reported as offline.
            if (networkInfo == null || !networkInfo.isAvailable()) {
                map.put("connection_type", "NO_NETWORK");
            } else {
                // Wi-Fi that is connected or connecting wins. Any other Wi-Fi state is reported as
                // unconnected_WIFI even when another network is active. With no Wi-Fi info, the
                // numeric subtype of the active network is stored instead of a name.
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetworkInfo != null) {
                    NetworkInfo.State state = wifiNetworkInfo.getState();
                    if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                        map.put("connection_type", "WIFI");
                    } else {
                        map.put("connection_type", "unconnected_WIFI");
                    }
                } else {
                    map.put("connection_type", connectivityManager.getActiveNetworkInfo().getSubtype());
                }
            }
        } catch (Exception e) {
            map.put("connection_type", "unKnown");
        }
        //接口号
        map.put("sdk_version", "unKnown");

        //设备序列号
        try {
            // Build.SERIAL is read by reflection; only the two reflection exceptions are caught
            // here.
            map.put("device_serial", Build.class.getField("SERIAL").get(null).toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            map.put("device_serial", "unKnown");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            map.put("device_serial", "unKnown");
        }
        //屏幕像素分辨率
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Pixel width and height are joined with "*", e.g. "1080*2340".
            map.put("dpi", displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
        } catch (Exception e) {
            map.put("dpi", "unKnown");
        }
        //屏幕分辨率
        map.put("screen_resolution", "unKnown");

        //运行空间（GB）
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            // Total RAM in bytes is divided by 2^30 and rounded up, so 3.6 GB is stored as the
            // string "4".
            Float capacity = Float.valueOf(info.totalMem) / (1024 * 1024 * 1024);
            capacity = new Float(Math.ceil(capacity));
            map.put("capacity", capacity.intValue() + "");
        } catch (Exception e) {
            map.put("capacity", "unKnown");
        }
        return map;
    }

    //申请权限
    //permissionType 1 相机  2存储权限 3录音权限
    //permissionStatus true   false
    public void checkPermission(final String data, final Context context) {
        Map map = new HashMap<String, Object>();
        try {

            // The request code passed to the system equals permissionType, so
            // onRequestPermissionsResult can tell which permission was answered.
            JSONObject jsonObject = new JSONObject(data);
            int permissionType = jsonObject.getInt("permissionType");
            String permission = "";
            switch (permissionType) {
                case 1:
                    permission = Manifest.permission.CAMERA;
                    break;
                case 2:
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                    break;
                case 3:
                    permission = Manifest.permission.RECORD_AUDIO;
                    break;
                default:
                    break;
            }
            // On API 22 and below nothing is requested or reported.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // A missing permission is requested here, and the answer comes later through
                    // onRequestPermissionsResult. An already granted one is reported at once
                    // below.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, permissionType);
                } else {
                    map.put("permissionStatus", true);
                    map.put("permissionType", permissionType);
                    callBackToClient("checkPermission", "0", map);
                }
            }

        } catch (Exception e) {
            // Bad JSON, a missing permissionType or a context that is not an Activity are reported
            // with code -1 and the exception text.
            map.put("errMsg", e.toString());
            callBackToClient("checkPermission", "-1", map);
        }
    }

    //跳转到当前APP的权限设置界面
    public void openApplicationDetailsSettings(Context context) {
        // Opens this app's system settings page in a new task. It returns silently when no
        // activity can handle the intent.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        //判断是否有打开设置界面Activity
        PackageManager packageManager = context.getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
            return;
        }
        context.startActivity(intent);
    }

    //获取Android设备唯一标识
    public String getAndroidId(Context context) {
        String androidId;
        try {
            // An empty or failed lookup falls back to the session id, making the value random per
            // process. Either way the result is MD5-hashed into 32 hex characters.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if ("".equals(androidId) || null == androidId) {
                androidId = getSessionId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            androidId = getSessionId();
        }
        return md5(androidId);
    }

    //获取会话ID
    public String getSessionId() {
        if (this.sessionId == null) {
            // The seed is the current time in milliseconds followed by a random number from 0 to
            // 9999, then hashed.
            this.sessionId = md5(String.valueOf(System.currentTimeMillis()) + new Random().nextInt(10000));
        }
        return this.sessionId;
    }

    //获取设备唯一ID
    public String getUUID(Context context) {
        // The value is cached only when non-null, so a null or thrown result makes the next call
        // try again.
        if (uuid == null) {
            try {
                uuid = DeviceHelper.getUdid(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uuid;
    }

    //MD5算法实现
    public static String md5(String str) {
        byte[] digest = null;
        try {
            // Hashes the UTF-8 bytes; both checked exceptions are rethrown wrapped in
            // RuntimeException.
            MessageDigest md = MessageDigest.getInstance("md5");
            digest = md.digest(str.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte aDigest : digest) {
            // Masking turns the signed byte into 0–255. Values below 0x10 get a leading zero so
            // every byte is two hex characters, e.g. 0x0a becomes "0a".
            int dest = aDigest & 0x000000FF;
            if (dest < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(dest));
        }
        return hexString.toString();
    }

    //从App.json里面取得游戏相关数据
    public Object getGameData(Context context, String key) {
        // Reads InitializeCfg/app.json once, joining lines without separators, then decrypts it
        // with AESUtils and parses it into the cached map. A read or decrypt failure returns ""
        // and caches nothing.
        if (this.gameData == null) {
            StringBuilder result = new StringBuilder();
            AssetManager am = context.getAssets();// 获得该应用的AssetManager
            //设置编码格式，防止从文件中读取的内容出现乱码问题
            try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open("InitializeCfg/app.json"), "utf-8"))) {
                String line = "";
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
            String keySource = result.toString();

            // The decryption key is assembled at run time from two digit loops around a fixed
            // middle text.
            StringBuilder keyBuild = new StringBuilder();
            for (int i = 1; i < 10; i++) {
                keyBuild.append(i);
            }
            keyBuild.append("app");
            for (int j = 0; j < 4; j++) {
                keyBuild.append(j);
            }

            String decryptResult = AESUtils.Decrypt(keySource, keyBuild.toString());
            if (decryptResult == null) {
                return "";
            }
            this.gameData = gson.fromJson(decryptResult, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        }
        // A key that is not present returns null.
        return this.gameData.get(key);
    }

    //判断App是否处于前台进程
    public boolean isForegroundProcess(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pis = am.getRunningAppProcesses();
        // A null process list counts as not in the foreground. Otherwise it looks for the process
        // named after the package with foreground importance.
        if (pis == null)
            return false;
        String pkgName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo pi : pis) {
            if (pi.processName.equals(pkgName) && pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    //获取本地语言信息
    public void getLocalLanguage() {
        Map map = new HashMap<String, Object>();
        // Gives the language's display name in the default locale next to its code, e.g. "English"
        // and "en".
        map.put("language", Locale.getDefault().getDisplayLanguage());
        map.put("localLanguage", Locale.getDefault().getLanguage());
        callBackToClient("getLocalLanguage", "0", map);
    }

    //获取系统语言
    public String getSystemLanguage() {
        Map map = new HashMap<String, Object>();
        map.put("language", Locale.getDefault().getDisplayLanguage());
        map.put("localLanguage", Locale.getDefault().getLanguage());

        // Same fields as getLocalLanguage, but the JSON is returned to the caller instead of being
        // sent, and no result code is included.
        Map mapSource = new HashMap<String, Object>();
        mapSource.put("functionName", "getSystemLanguage");
        mapSource.put("params", map);
        return ApplicationTool.getInstance().getGson().toJson(mapSource);
    }

    //权限获取回调   permissionType 1 相机  2存储权限 3录音权限
    //permissionStatus true   false
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the request codes 1–3 used by checkPermission. The first result decides the
        // status, and an empty result array (a cancelled request) counts as denied.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            Map map = new HashMap<String, Object>();
            map.put("permissionType", requestCode);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                map.put("permissionStatus", true);
            } else {
                map.put("permissionStatus", false);
            }
            callBackToClient("checkPermission", "0", map);
        }
    }

    public void showWebView(String data) throws JSONException {
        // The data must be JSON with a "url" key; without one a JSONException reaches the caller.
        // The page opens in CommonWebViewActivity from Unity's current activity.
        JSONObject object = new JSONObject(data);
        String url = object.getString("url");
        Intent intent = new Intent(UnityPlayer.currentActivity,CommonWebViewActivity.class);
        intent.putExtra("url",url);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    //跳转到googlestore
    public void gotoGoogleStore(Context context) {
        // setPackage limits the view intent to the Play Store app. The context only supplies the
        // package name in the store link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
        intent.setData(uri);
        intent.setPackage("com.android.vending");
        UnityPlayer.currentActivity.startActivity(intent);
    }


    //回调给unity 命令号sdkcmd_call_custom_func  code=0 调用成功 code=非0 调用失败返回的errCode
    public void callBackToClient(String functionName, String code, Map params) {
        Map map = new HashMap<String, Object>();
        map.put("functionName", functionName);
        // An empty params map leaves out the "params" key. Code "0" means success and anything
        // else is an error code.
        if (!params.isEmpty()) {
            map.put("params", params);
        }
        SdkUtil.cmdRespon("sdkcmd_call_custom_func", code, gson.toJson(map));
    }

}
