/*
 * Checks the device and app info the game reads through custom functions. Three async calls are
 * played and their replies are read from the message list. Then synchronous calls through
 * visitCmdSync are checked against the first replies and stored preferences, ending with a copy of
 * the bundled asset pack. params unwraps each reply's info JSON and checks the function name.
 */
package com.unity3d.player.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.SdkUtil;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: device and app info functions, as the game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceAndAppInfo() throws Exception {
        UnityHost.start(true, true);
        // The locale is set after start but before the language calls, so the replies give the
        // German name and code.
        Locale.setDefault(Locale.GERMANY);
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"getBaseInfo\"}",
                "sdkcmd_call_custom_func {\"funcName\":\"getLocalLanguage\"}",
                "get_app_memory");
        // The last three messages, in the same order as the commands played.
        List<String> got = UnityHost.messages.subList(UnityHost.messages.size() - 3, UnityHost.messages.size());

        // The ids come from the encrypted app.json.
        JSONObject base = params(got.get(0), "getBaseInfo");
        assertEquals(1001, base.getInt("bigAppId"));
        assertEquals(2001, base.getInt("subAppId"));
        // sdkPlatform is "rgoogle_" followed by the sub app id, here 2001.
        assertEquals("rgoogle_2001", base.getString("sdkPlatform"));
        assertEquals("com.unity3d.player", base.getString("pakeageName"));
        assertEquals("4", base.getJSONObject("devicesInfo").getString("capacity"));
        String language = "{\"language\":\"Deutsch\",\"localLanguage\":\"de\"}";
        assertEquals(language, params(got.get(1), "getLocalLanguage").toString());
        JSONObject mem = new JSONObject(got.get(2));
        assertEquals("get_app_memory", mem.getString("cmd"));
        // The memory reply puts its JSON directly in info, without a functionName wrapper.
        assertEquals("512", new JSONObject(mem.getString("info")).getString("availMemory"));

        JSONObject unique = params(sync("{\"funcName\":\"getUniqueId\"}"), "getUniqueId");
        // The unique id is the same value as app_unique_id in the base info, written as 32
        // lowercase hex digits.
        assertEquals(base.getJSONObject("devicesInfo").getString("app_unique_id"), unique.getString("androidId"));
        assertTrue(unique.getString("androidId").matches("[0-9a-f]{32}"));
        assertEquals(base.getString("sessionId"), unique.getString("sessionId"));
        // deviceId is the udid stored in the "DeviceHelper" preferences.
        assertEquals(UnityPlayer.currentActivity.getSharedPreferences("DeviceHelper", 0).getString("udid", null), unique.getString("deviceId"));
        // Under this locale the system language gives the same answer as the local one.
        assertEquals(language, params(sync("{\"funcName\":\"getSystemLanguage\"}"), "getSystemLanguage").toString());
        // This build carries a PreBigPackRes pack, so it is a transitional version and copies the pack.
        assertEquals("{\"result\":true}", params(sync("{\"funcName\":\"isTransitionalVersion\"}"), "IsTransitionalVersion").toString());
        File dir = Files.createTempDirectory("pack").toFile();
        // funcParams is itself a JSON string, so the path sits inside escaped quotes twice over.
        String copy = "{\"funcName\":\"copyAssetsToPath\",\"funcParams\":\"{\\\"path\\\":\\\"" + dir + "\\\"}\"}";
        assertEquals("{\"result\":true}", params(sync(copy), "copyAssetsToPath").toString());
        InputStream pack = UnityPlayer.currentActivity.getAssets().open("PreBigPackRes/pack.bin");
        // The copy must match the asset byte for byte.
        assertArrayEquals(pack.readAllBytes(), Files.readAllBytes(new File(dir, "pack.bin").toPath()));
    }

    private static String sync(String request) throws Exception {
        // The reply is returned directly instead of being sent as a message, so the same info JSON
        // layout is read from it.
        return SdkUtil.visitCmdSync("sdkcmd_call_custom_func_synchronous", request);
    }

    private static JSONObject params(String reply, String functionName) throws Exception {
        // info is a string that holds JSON, so it is parsed a second time.
        JSONObject info = new JSONObject(new JSONObject(reply).getString("info"));
        assertEquals(functionName, info.getString("functionName"));
        return info.getJSONObject("params");
    }
}
