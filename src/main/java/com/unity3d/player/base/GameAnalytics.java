/*
 * Builds analytics data for the game. A lazily created singleton fills event parameter maps with
 * device, app and session details from ApplicationTool, and a shared OkHttpClient sends
 * asynchronous JSON POSTs. The timing fields depend on when the instance was built and when
 * getBIParams last ran, so each call changes state that the next call reads. Debug output goes
 * through gameAnaLog and appears only when RSDK.isDebug is set.
 */
package com.unity3d.player.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.peltetra.framework.java.RSDK;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GameAnalytics {

    private GameAnalytics() {
        startTime = System.currentTimeMillis() / 1000;
        timeInterval = System.currentTimeMillis();
    }

    private static GameAnalytics gameAnalytics;
    /**
     * Created on first use by getHttpClientInstance and shared by all requests.
     */
    private static OkHttpClient okHttpClient = null;
    /**
     * Sent as loading_step; starts at 10000 and rises by one with each getBIParams call.
     */
    private long loadingStep = 10000;
    /**
     * Seconds at construction, used for runTime and session_start_time.
     */
    private long startTime;
    /**
     * Milliseconds at construction or at the last getBIParams call, used for the timeInterval
     * field.
     */
    private long timeInterval;

    public static GameAnalytics getInstance() {
        if (gameAnalytics == null) {
            gameAnalytics = new GameAnalytics();
        }
        return gameAnalytics;
    }

    /**
     * Ten-second connect, read and write timeouts, at most ten requests in flight, and up to five
     * idle connections kept for five minutes.
     */
    public static OkHttpClient getHttpClientInstance() {
        if (okHttpClient == null) {
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(10);
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .dispatcher(dispatcher)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Acts only when a context is given, the process is in the foreground and the game data holds
     * a non-empty analyticsUrl; it then logs the event name and value as debug output.
     */
    public void monitorEvent(MonitorEventPoint eventPoint, MonitorEventAction monitorEventAction, Context activity) {
        if (activity != null) {
            if (ApplicationTool.getInstance().isForegroundProcess(activity)) {
                String analyticsUrl = (String) ApplicationTool.getInstance().getGameData(activity, "analyticsUrl");
                if (!"".equals(analyticsUrl) && analyticsUrl != null) {
                    gameAnaLog("monitorEvent: " + eventPoint.getEventName() + "  Value:" + eventPoint.getEventValue());
                }
            }
        }
    }

    /**
     * params is turned into JSON with the shared Gson and sent as the body; the call is queued,
     * and both callbacks ignore their outcome, so the caller gets no result.
     */
    private void httpPost(String url, HashMap params) {
        String json = ApplicationTool.getInstance().getGson().toJson(params);
        gameAnaLog(url + "params:::" + json);
        final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, json);
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        getHttpClientInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    public HashMap getBIParams(String stepId, String action, Context context) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bigplat", ApplicationTool.getInstance().getGameData(context, "baseID"));
        params.put("subplat", ApplicationTool.getInstance().getGameData(context, "subID"));
        params.put("type", "loading");
        // Formatted as yyyy-MM-dd in the device's default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        params.put("date", date);
        params.put("time", System.currentTimeMillis() / 1000);
        params.put("time_unix", System.currentTimeMillis());
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String appVersion = info.versionName;
            // A null versionName is sent as "unKnown", and a failed lookup as "1.0".
            if (appVersion == null) {
                appVersion = "unKnown";
            }
            params.put("app_version", appVersion);
            params.put("packageVersion", appVersion);
        } catch (Exception e) {
            params.put("app_version", "1.0");
            params.put("packageVersion", "1.0");
        }
        params.put("app_id", "YOUR_APP_ID");
        params.put("os", "android");
        params.put("language", Locale.getDefault().getLanguage());
        params.put("event", "loading");
        params.put("event_id", ApplicationTool.getInstance().getSessionId());
        params.put("session_id", ApplicationTool.getInstance().getSessionId());
        params.put("device_id", ApplicationTool.getInstance().getUUID(context));
        params.put("app_identify_id", ApplicationTool.getInstance().getAndroidId(context));
        // Device fields are merged in here, so any key they share with an earlier entry overwrites
        // it.
        params.putAll(ApplicationTool.getInstance().getDevicesInfo(context));
        params.put("session_start_time", startTime * 1000);
        params.put("loading_step", loadingStep++);
        params.put("step_id", stepId);
        params.put("sendTime", System.currentTimeMillis());
        // Example: if the instance was built 90 seconds ago, runTime is 90; timeInterval is the
        // milliseconds since the previous call, and the mark is then reset.
        params.put("runTime", (System.currentTimeMillis() / 1000) - startTime);
        params.put("timeInterval", System.currentTimeMillis() - timeInterval);
        timeInterval = System.currentTimeMillis();
        return params;
    }

    public HashMap getGSDKParams(String guideId, String action, Context context) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("time", System.currentTimeMillis() / 1000);
        params.put("event", "guide_flow");
        params.put("app_id", 0);
        // A random number from 0 to 999 followed by "___", such as "42___", so it changes on every
        // call.
        params.put("user_unique_id", new Random().nextInt(1000) + "___");
        params.put("device_id", ApplicationTool.getInstance().getUUID(context));
        params.put("real_package_name", context.getPackageName());
        params.put("server_id", "-9999");
        params.put("guide_id", guideId);
        params.put("session_id", ApplicationTool.getInstance().getSessionId());
        params.put("guide_type", "1");
        params.put("action", action);
        params.put("android_id", ApplicationTool.getInstance().getAndroidId(context));
        return params;
    }

    private void gameAnaLog(String log) {
        if (RSDK.isDebug) {
            Log.d("GameAnalytics", "gameAnaLog:======sdkLog=======" + log);
        }
    }
}
