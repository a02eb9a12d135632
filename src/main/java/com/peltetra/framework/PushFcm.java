/*
 * Registers the app with Firebase Cloud Messaging and passes the device's registration token to
 * the plugin layer. The constructor keeps the host activity and itself in static fields. It reads
 * the "push_alias" entry of the developer info as a topic, subscribes to that topic, and starts an
 * asynchronous token fetch. When the fetch succeeds, and again each time startPush runs,
 * sendRegistrationToServer posts a JSON object holding the token to the main thread. It then
 * reports the object through PushWrapper.onActionResult with code 1, using the stored instance as
 * the source. A token that is not yet available is sent as "0".
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFcm implements InterfacePush {

    public static String TAG = "PushFcm";
    private static boolean isDebug = false;
    /**
     * Set by the constructor. sendRegistrationToServer reports with this instance, so a report
     * sent before any instance exists passes null.
     */
    public static InterfacePush mPush;

    public static Activity mAct;
    public Task<String> token; // 当前实例的 push-token
    private String topic;

    public PushFcm(Context context) {
        Log.d(TAG, "PushFcm() invoked!");
        // The context must be an Activity, or the cast throws ClassCastException. Both fields are
        // static, so a second instance replaces the first for every static caller.
        mAct = (Activity)context;
        mPush = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    /**
     * When no instance is stored, builds one from mAct. mAct only holds a value after an earlier
     * constructor call or a direct assignment to the public field.
     */
    public static InterfacePush getInstence() {

        if(mPush == null)
            return new PushFcm(mAct);

        return mPush;
    }

    /**
     * Writes only after setDebugMode(true). The flag is static, so it applies to every instance.
     */
    public static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }


    /**
     * Links this instance to FcmService first, then subscribes to the alias topic, then starts the
     * token check.
     */
    private void configDeveloperInfo(Hashtable<String, String> Info){
        topic = Info.get("push_alias");

        FcmService.setfPush(this);

        //订阅 push topic
        subscribeTopic(topic);

        // 检查远程设备注册的token是否更改
        checkFreshToken();
    }


    //启动或刷新当前设备push的Token
    private void checkFreshToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            // Handle error
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }else{  //更新远程token信息
                            // Keeps the completed Task rather than the string. startPush later
                            // reads it through isSuccessful and getResult, so once this is stored
                            // it resends the real token.
                            token = task;
                            LogD("checkFreshToken is invoked! Refreshed token:" + token);
                            sendRegistrationToServer(token == null ? "0" : token.getResult());
                        }
                    }
                });
    }

    //启动push订阅
    public void subscribeTopic(String topic){
        Log.d(TAG, "subscribeTopic: " + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    //关闭订阅
    public void unSubscribeTopic(String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }


    @Override
    public void setDebugMode(boolean b) {
        isDebug = b;
    }

    @Override
    public void closePush() {
    }

    @Override
    public void startPush() {
        //获取一次token
        if(token == null)
            token = FirebaseMessaging.getInstance().getToken();

        Log.d(TAG, "startPush() invoked!");

        //上报 token
        sendRegistrationToServer(token == null || !token.isSuccessful() ? "0" : token.getResult());
    }

    @Override
    public void setAlias(String pid) {
        // GP 无 ,下面2个也没用
        Log.d(TAG, "setAlias( " + pid + " ) invoked!");
    }

    @Override
    public void delAlias(String pid) {
        Log.d(TAG, "delAlias() invoked!");
    }

    @Override
    public void setTags(ArrayList<String> tags) {
        if(tags.isEmpty()) return;
    }

    @Override
    public void delTags(ArrayList<String> tags) {
        if(tags.isEmpty()) return;
    }

    @Override
    public String getSDKVersion() {
        return "17.3.4";
    }

    @Override
    public String getPluginId() {
        return "700021";
    }

    @Override
    public String getPluginVersion() {
        return "1";
    }

    /**
     * Runs on the main thread: builds {"googlePushToken": token} and passes it to
     * PushWrapper.onActionResult with code 1 and the static mPush. A JSONException is only
     * printed.
     */
    public static void sendRegistrationToServer(String token) {
        PluginWrapper.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    JSONObject jo = new JSONObject();
                    jo.put("googlePushToken",token);

                    PushWrapper.onActionResult(mPush,1,jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
