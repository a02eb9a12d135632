package com.unity3d.player.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: checkPermission answers at once when granted, after the user's answer when not; the app's settings page opens. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void checkPermissionAndSettings() throws Exception {
        UnityHost.start(true, true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"checkPermission\",\"funcParams\":\"{\\\"permissionType\\\":1}\"}",
                "sdkcmd_call_custom_func {\"funcName\":\"checkPermission\",\"funcParams\":\"{\\\"permissionType\\\":3}\"}");
        int n = UnityHost.messages.size();
        assertEquals(reply("{\\\"permissionType\\\":1,\\\"permissionStatus\\\":true}"), UnityHost.messages.get(n - 2));
        // The user was asked for the microphone and said no.
        assertTrue(UnityHost.shown.get(UnityHost.shown.size() - 2).contains("REQUEST_PERMISSIONS_NAMES=[android.permission.RECORD_AUDIO]"));
        assertEquals(reply("{\\\"permissionType\\\":3,\\\"permissionStatus\\\":false}"), UnityHost.messages.get(n - 1));
        // A request without a permission type fails with code -1.
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"checkPermission\",\"funcParams\":\"{}\"}");
        assertEquals("-1", new JSONObject(UnityHost.messages.get(n)).getString("code"));

        // The device's settings app shows this app's page.
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"openApplicationDetailsSettings\"}");
        assertTrue(UnityHost.shown.contains("activity android.settings.APPLICATION_DETAILS_SETTINGS package:com.unity3d.player"));
    }

    private static String reply(String params) {
        return "{\"cmd\":\"sdkcmd_call_custom_func\",\"code\":\"0\",\"info\":\"{\\\"functionName\\\":\\\"checkPermission\\\",\\\"params\\\":" + params + "}\"}";
    }
}
