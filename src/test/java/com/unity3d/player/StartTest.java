/*
 * Checks a normal online start. The top activity is UnityPlayerActivity and is also
 * UnityPlayer.currentActivity. Exactly one sdkcmd_init reply reaches the game, with code 0. No
 * dialog or exit is recorded.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void onlineStartInitsTheSdk() throws Exception {
        UnityHost.start(true, true);

        assertTrue(UnityHost.topActivity() instanceof UnityPlayerActivity);
        // Both checks use the same object, so currentActivity is the live screen, not a copy.
        assertSame(UnityHost.topActivity(), UnityPlayer.currentActivity);
        List<String> inits = new ArrayList<>();
        for (String message : UnityHost.messages) {
            JSONObject reply = new JSONObject(message);
            if ("sdkcmd_init".equals(reply.getString("cmd"))) {
                // Only init replies are kept, as "code info", so one line means the init ran once.
                inits.add(reply.getString("code") + " " + reply.getString("info"));
            }
        }
        assertEquals("[0 {\"resultCode\":0}]", inits.toString());
        for (String line : UnityHost.shown) {
            // The line itself is the failure message, showing which dialog or exit appeared.
            assertTrue(line, !line.startsWith("dialog") && !line.equals("exit"));
        }
    }
}
