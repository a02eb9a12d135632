/*
 * Handles connectivity broadcasts by reducing the active network to a short digit string. When
 * that string differs from the previous one, it reports a SWITCHNET event through GameAnalytics,
 * but only once a previous string exists. The previous string lives in a static field shared by
 * every instance in the process.
 */
package com.unity3d.player.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * Stays empty until the first broadcast, and that empty value is what lets the first change
     * through without an event.
     */
    public static String currentConnectType = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The summary always starts with "0", and matching capability or type constants are
        // appended as decimal digits. An internet-capable non-VPN network gives "0" + 12 + 15 =
        // "01215". On releases before M, connected Wi-Fi gives "01" and mobile gives "00". With no
        // active network the summary stays "0".
        StringBuffer tempConnectStatus = new StringBuffer("0");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null) {
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    tempConnectStatus.append(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                }

                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                    tempConnectStatus.append(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
                }
            }

        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    tempConnectStatus.append(ConnectivityManager.TYPE_WIFI);
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    tempConnectStatus.append(ConnectivityManager.TYPE_MOBILE);
                }
            }
        }

        //第一次切换网络不打点
        String tempConnectTypeString = tempConnectStatus.toString();
        if (!currentConnectType.equals(tempConnectTypeString)) {
            if (!currentConnectType.equals("")) {
                GameAnalytics.getInstance().monitorEvent(MonitorEventPoint.SWITCHNET, MonitorEventAction.FirstEventAction, context);
            }
            currentConnectType = tempConnectTypeString;
        }
        Log.d("tempConnectStatus", "currentConnectType: " + currentConnectType + "tempConnectStatus: " + tempConnectTypeString);
    }
}
