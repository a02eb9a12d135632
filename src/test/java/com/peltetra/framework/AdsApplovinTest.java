/*
 * Drives the app end to end under Robolectric through the privacy dialog and two rewarded ads.
 * Results are read from UnityHost.shown, which records the lines prefixed stub.applovin and
 * stub.adjust, and from UnityHost.messages, the JSON replies sent back to the game. Accepting the
 * policy must record user consent; createReward must reply that the ad is not capped. Each
 * showReward must reply with a showAd result carrying slot, creative id and the game's customData,
 * set the user identifier and report ad revenue in USD for the reward unit.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.unity3d.player.UnityHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsApplovinTest {

    @Test
    public void userAcceptsPrivacyThenWatchesARewardedAd() throws Exception {
        UnityHost.start(true, true);
        Activity activity = UnityHost.topActivity();
        assertNotNull(view(activity, "privacy_accept"));
        // Opening the policy adds the privacy webview, and the back button removes it again before
        // the user accepts.
        UnityHost.play("tap privacy_policy");
        assertNotNull(view(activity, "webview_privacy"));
        UnityHost.play("tap back_btn");
        assertNull(view(activity, "webview_privacy"));
        UnityHost.play("tap privacy_accept");
        assertNull(view(activity, "privacy_accept"));
        List<String> shown = UnityHost.shown;
        assertTrue(shown.contains("stub.applovin: setHasUserConsent true"));

        // funcParams is itself a JSON string nested inside the command JSON, which is why its
        // quotes are escaped twice.
        UnityHost.play("sdkcmd_call_custom_func {\"funcType\":\"ads\",\"funcName\":\"createReward\",\"funcParams\":\"{\\\"slot\\\":1}\"}");
        assertEquals("{\"cmd\":\"sdk_cmd_is_ad_capped\",\"code\":\"0\",\"info\":\"{\\\"is_ad_capped\\\":\\\"false\\\"}\"}", last());

        // Cleared so that the consent and revenue checks below see only lines from this show.
        shown.clear();
        UnityHost.play("sdkcmd_call_custom_func {\"funcType\":\"ads\",\"funcName\":\"showReward\",\"funcParams\":\"{\\\"gameUserId\\\":\\\"u1\\\",\\\"customData\\\":\\\"cd\\\"}\"}");
        JSONObject info = showAdReply();
        assertEquals("showAd", info.getString("functionName"));
        assertEquals("{\"code\":0,\"data\":{\"slot\":1,\"creativeId\":\"creative-1\",\"customData\":\"cd\"}}", info.getJSONObject("params").toString());
        assertTrue(shown.contains("stub.applovin: setUserIdentifier u1"));
        // Keeps the last matching revenue line, or an empty string when there is none, which then
        // fails the assertion.
        String revenue = "";
        for (String line : shown) {
            revenue = line.startsWith("stub.adjust: trackAdRevenue applovin_max_sdk") ? line : revenue;
        }
        assertTrue(shown.toString(), revenue.contains(" USD ") && revenue.contains("unit=reward-unit-1"));

        // The close loads the next ad, so a second show rewards too.
        UnityHost.play("sdkcmd_call_custom_func {\"funcType\":\"ads\",\"funcName\":\"showReward\",\"funcParams\":\"{\\\"gameUserId\\\":\\\"u1\\\",\\\"customData\\\":\\\"cd2\\\"}\"}");
        info = showAdReply();
        // The creative id moves from creative-1 to creative-2, which shows that the second reward
        // came from a newly loaded ad.
        assertEquals("{\"code\":0,\"data\":{\"slot\":1,\"creativeId\":\"creative-2\",\"customData\":\"cd2\"}}", info.getJSONObject("params").toString());
    }

    private static View view(Activity activity, String id) {
        // Looks the id name up at runtime through resources; null means no such view is currently
        // in the window.
        return activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** The latest sdkcmd_call_custom_func reply; the next ad's is_ad_capped may follow it. */
    private static JSONObject showAdReply() throws Exception {
        // Scanning back from the newest message skips a later is_ad_capped reply; the reply's info
        // string is parsed again to reach functionName and params.
        for (int i = UnityHost.messages.size() - 1; ; i--) {
            JSONObject reply = new JSONObject(UnityHost.messages.get(i));
            if ("sdkcmd_call_custom_func".equals(reply.getString("cmd"))) {
                return new JSONObject(reply.getString("info"));
            }
        }
    }

    private static String last() {
        return UnityHost.messages.get(UnityHost.messages.size() - 1);
    }
}
