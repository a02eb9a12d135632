/*
 * Reads the Helpshift app id and domain from the application's manifest meta-data and installs the
 * Helpshift SDK with an empty config map, printing any failure instead of throwing it.
 */
package com.peltetra.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.helpshift.Helpshift;

import java.util.HashMap;
import java.util.Map;

public class HelpshiftApplicationHandler {
    private static  final  String TAG = "HelpshiftHandler";
    public static void handler(Context context) {
        try {
            // Missing keys fall back to empty strings; if the manifest has no meta-data at all,
            // metaData is null and the resulting exception is caught below.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            metaData.getString("Helpshift_apiKey", "");
            String Helpshift_Domain = metaData.getString("Helpshift_domain", "");
            String Helpshift_appId = metaData.getString("Helpshift_appId", "");


            Map<String, Object> HelpshiftConfig = new HashMap<>();
            // The cast needs context to be the Application object itself; any other context throws
            // ClassCastException, which is caught below.
            Helpshift.install((Application) context, Helpshift_appId, Helpshift_Domain, HelpshiftConfig);

        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
