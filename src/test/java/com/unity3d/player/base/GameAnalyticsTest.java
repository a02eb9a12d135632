/*
 * Checks the game analytics service. Network changes played after debug is turned on are counted
 * as SWITCHNET lines in the GameAnalytics log. Two back-to-back getBIParams calls show the game
 * data, version, model and a step counter that goes up by one.
 */
package com.unity3d.player.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityHost;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsTest {

    @Test
    public void networkSwitchIsMonitoredAndBiParamsCarryTheGameData() throws Exception {
        UnityHost.start(true, true);
        // The first change only records the network; each later one is a SWITCHNET event.
        UnityHost.play("sdkcmd_set_debug true", "network off", "network on", "network off");
        int switches = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameAnalytics")) {
            // Matches only lines ending in the SWITCHNET event name with Value:65, so other
            // monitor events are not counted.
            if (item.msg.endsWith("monitorEvent: " + MonitorEventPoint.SWITCHNET.getEventName() + "  Value:65")) {
                switches++;
            }
        }
        assertEquals(2, switches);

        Activity activity = UnityHost.topActivity();
        HashMap first = GameAnalytics.getInstance().getBIParams("s1", "a", activity);
        HashMap second = GameAnalytics.getInstance().getBIParams("s2", "a", activity);
        // bigplat must stay numeric, equal to the baseID game data.
        assertTrue(first.get("bigplat") instanceof Number);
        assertEquals(ApplicationTool.getInstance().getGameData(activity, "baseID"), first.get("bigplat"));
        assertEquals(ApplicationTool.getInstance().getGameData(activity, "subID"), first.get("subplat"));
        assertEquals("s2", second.get("step_id"));
        // Each call raises loading_step by one. It is stored as a Long, so 3 on the first call
        // gives 4 on the second.
        assertEquals((Long) first.get("loading_step") + 1, second.get("loading_step"));
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName, first.get("app_version"));
        assertEquals(ApplicationTool.getInstance().getDevicesInfo(activity).get("model"), first.get("model"));
    }
}
