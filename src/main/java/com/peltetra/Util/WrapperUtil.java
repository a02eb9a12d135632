/*
 * Sends form-encoded POST requests asynchronously and hands each outcome to an SdkHttpListener on
 * the main thread. httpPost builds the form from every map entry and enqueues the call on the
 * client from GameAnalytics.getHttpClientInstance(). It then posts the listener call through a
 * main-looper Handler. reportToGame is a shortcut that takes its target URL from the same table it
 * submits.
 */
package com.peltetra.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.base.GameAnalytics;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class WrapperUtil {

    private static final String LOG_TAG = "WrapperUtil";

    /**
     * 把信息上报到游戏服务器，地址取自表中的 server_url
     */
    public static void reportToGame(Context context, Hashtable<String, String> reportInfo, SdkHttpListener listener) {
        // The whole table is posted, so server_url is also sent as a form field; when the key is
        // absent the URL is null, Request.Builder rejects it, and the call ends in onError.
        httpPost(reportInfo.get("server_url"), reportInfo, listener);
    }

    /**
     * 以表单提交参数，结果在主线程中回调
     */
    public static void httpPost(String url, Map<String, String> params, final SdkHttpListener listener) {
        // Every listener call goes through this main-looper Handler, whichever thread called
        // httpPost and whichever thread OkHttp answers on.
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request;
        // A malformed URL, or a null key or value in the map, throws while the request is built;
        // the error reaches the listener as onError and is not thrown to the caller.
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (Exception e) {
            Log.e(LOG_TAG, "httpPost bad request: " + url, e);
            // onError is posted rather than called directly, so even a rejected request is
            // reported after httpPost returns, as a network result would be.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
            return;
        }
        // enqueue runs the call on the client's worker threads and httpPost returns at once.
        GameAnalytics.getHttpClientInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellation arrive here, with no response body.
                Log.e(LOG_TAG, "httpPost failed: " + call.request().url(), e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, before posting, so the main thread
                // does no network I/O; an OkHttp body can be read only once.
                final String content = response.body().string();
                // Any status outside 200 to 299 reaches only onError, so error payloads are
                // dropped; for example, a 404 with a JSON error body calls onError.
                final boolean ok = response.isSuccessful();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onResponse(content);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        });
    }
}
