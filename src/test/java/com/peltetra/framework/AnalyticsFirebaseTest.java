/*
 * Checks that game analytics commands reach Firebase logging with the right event names, in order.
 * The shipped rsdk_config.json is read, and its developer_info is patched to switch on custom-name
 * mapping, map buy_gem to gem_bought and rename level-up to lv_up. The patched config is then
 * applied before the app starts. The recorded logEvent lines are cut down to event names and
 * compared, and the purchase parameters and the mapped custom event are checked too.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFirebaseTest {

    @Test
    public void gameEventsReachFirebaseWithNamesFromDeveloperInfoAndPredictions() throws Exception {
        // A build whose developer info maps custom names and renames level-up; the shipped config lists the
        // prediction keys, and Remote Config's data file turns Churn_Risk on.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("rsdk_config.json");
        JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        config.getJSONObject("developer_info").put("firebaseCustomerEventNameMapSwith", "true")
                .put("firebaseCustomerEventNameJSON", "{\"buy_gem\":\"gem_bought\"}")
                .put("firebaseLevelUpEventName", "lv_up");
        // Applied before UnityHost.start, so the app starts with the patched developer_info.
        Wrapper.setConfig(config.toString());
        UnityHost.start(true, true);

        // Cleared after start, so only logEvent lines from the five commands below are collected.
        UnityHost.shown.clear();
        UnityHost.play("sdkcmd_analytics {\"event\":\"completed_login\",\"game_user_id\":\"u1\",\"server_id\":\"s1\"}",
                "sdkcmd_analytics {\"event\":\"user_update\",\"game_user_id\":\"u1\",\"server_id\":\"s1\"}",
                "sdkcmd_analytics {\"event\":\"completed_pay\",\"game_user_id\":\"u1\",\"server_id\":\"s1\",\"content_id\":\"gems_100\",\"currency\":\"USD\",\"price\":\"4.99\"}",
                "sdkcmd_analytics {\"event\":\"custom\",\"custom_event_name\":\"buy_gem\",\"other\":\"5\"}",
                "sdkcmd_analytics {\"event\":\"custom\",\"custom_event_name\":\"not_mapped\",\"other\":\"5\"}");
        List<String> names = new ArrayList<>();
        String purchase = "";
        for (String line : UnityHost.shown) {
            if (line.startsWith("stub.firebase: logEvent ")) {
                // A recorded line reads "stub.firebase: logEvent", then the event with its
                // parameters, then " consent "; the text in between is the event, and its first
                // word is the name.
                String event = line.substring("stub.firebase: logEvent ".length(), line.indexOf(" consent "));
                names.add(event.substring(0, event.indexOf(' ')));
                purchase = event.startsWith("purchase") ? event : purchase;
                if (event.startsWith("gem_bought")) {
                    // The mapped event keys its value under the mapped name, so the "other" value
                    // 5 arrives as gem_bought=5.
                    assertEquals("gem_bought {gem_bought=5}", event);
                }
            }
        }
        // Only a listed key that remote config turns on fires, lowercased, after the login event.
        assertEquals("[login, churn_risk, lv_up, purchase, gem_bought]", names.toString());
        // The purchase event must carry the content id as itemid, the price and the game user id.
        assertTrue(purchase, purchase.contains("itemid=gems_100") && purchase.contains("price=4.99") && purchase.contains("gameUserId=u1"));
    }
}
