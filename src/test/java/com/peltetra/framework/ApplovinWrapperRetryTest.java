/*
 * Drives the ad wrapper through the Unity host with the rewarded unit id blanked, so every load
 * fails. It then counts load attempts second by second to check the retry gaps, and checks that a
 * show request is refused.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityHost;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplovinWrapperRetryTest {

    @Test
    public void failedLoadsRetryWithDoublingDelayCappedAtAMinuteAndShowIsRefused() throws Exception {
        // A build with no rewarded unit id: every load fails.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("rsdk_config.json");
        JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        // The edited config goes in through Wrapper.setConfig before UnityHost.start.
        config.getJSONObject("developer_info").put("applovin_reward", "");
        Wrapper.setConfig(config.toString());
        UnityHost.start(true, true);
        UnityHost.play("sdkcmd_call_custom_func {\"funcType\":\"ads\",\"funcName\":\"createReward\",\"funcParams\":\"{}\"}");

        List<Integer> gaps = new ArrayList<>();
        // loads holds the running count of load lines and last holds the second of the previous
        // new load. Each time the count grows, the gap since last is recorded, so the first gap is
        // measured from second 0.
        int loads = loads(), last = 0;
        for (int second = 1; second <= 190; second++) {
            UnityHost.elapse(Duration.ofSeconds(1));
            if (loads() > loads) {
                loads = loads();
                gaps.add(second - last);
                last = second;
            }
        }
        // The loads land at seconds 2, 6, 14, 30, 62, 126 and 190, which is why the loop runs
        // exactly 190 seconds. The gaps double from 2 up to 64 and then stay at 64.
        assertEquals("[2, 4, 8, 16, 32, 64, 64]", gaps.toString());

        UnityHost.play("sdkcmd_call_custom_func {\"funcType\":\"ads\",\"funcName\":\"showReward\",\"funcParams\":\"{\\\"gameUserId\\\":\\\"u1\\\"}\"}");
        // The showReward reply is the last message, and its info is itself a JSON string holding
        // params.
        JSONObject reply = new JSONObject(UnityHost.messages.get(UnityHost.messages.size() - 1));
        assertEquals("{\"code\":-1,\"data\":{\"errorCode\":-999,\"errorMessage\":\"reward is not ready\"}}",
                new JSONObject(reply.getString("info")).getJSONObject("params").toString());
    }

    /**
     * Counts exact matches of the stub's load line, trailing space included, among everything
     * shown so far.
     */
    private static int loads() {
        return Collections.frequency(UnityHost.shown, "stub.applovin: loadAd ");
    }
}
