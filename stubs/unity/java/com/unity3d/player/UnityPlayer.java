// Stand-in for the Unity engine's player view (a host that is not rebuilt here): it keeps the current
// activity and hands each UnitySendMessage to the hook the host driver installs.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "stub.unity";

    /** Receives what the Android layer sends to the game. */
    public interface MessageHandler {
        void onMessage(String obj, String method, String msg);
    }

    public static Activity currentActivity;
    public static MessageHandler handler;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        Log.i(TAG, "UnityPlayer created for " + activity.getClass().getName());
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i(TAG, "UnitySendMessage " + obj + "." + method + " " + msg);
        if (handler != null) {
            handler.onMessage(obj, method, msg);
        } else {
            System.out.println("game <- " + msg);
        }
    }
}
