/*
 * Drives four app-control commands through the running game and checks their side effects.
 * set_debug flips RSDK.isDebug, the novice-guidance command stores a flag, restart kills the
 * process, and silentlyExit kills it and finishes the screen.
 */
package com.unity3d.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.peltetra.framework.java.RSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Job 15: set_debug, novice guidance, restart and silentlyExit. */
@RunWith(RobolectricTestRunner.class)
public class AppControlTest {

    @Test
    public void debugGuidanceRestartAndExit() throws Exception {
        UnityHost.start(true, true);
        UnityHost.play("sdkcmd_set_debug false");
        assertFalse(RSDK.isDebug);
        // "TRUE" in capitals still turns debug on, so the value is not read case by case.
        UnityHost.play("sdkcmd_set_debug TRUE");
        assertTrue(RSDK.isDebug);

        Activity game = UnityHost.topActivity();
        // The flag is kept in the "UnityPlayerActivity" preferences and defaults to false until
        // the command runs.
        assertFalse(game.getSharedPreferences("UnityPlayerActivity", 0).getBoolean("isThroughNoviceGuidance", false));
        UnityHost.play("sdkcmd_isThroughNoviceGuidance");
        assertTrue(game.getSharedPreferences("UnityPlayerActivity", 0).getBoolean("isThroughNoviceGuidance", false));

        UnityHost.play("restart_Application");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The restart kills the process but leaves the activity unfinished, which is how it
        // differs from silentlyExit.
        assertFalse(game.isFinishing());

        // silentlyExit closes the game's screen too.
        ShadowProcess.clearKilledProcesses();
        // clearKilledProcesses just above resets the record, so the check below sees only the kill
        // made by silentlyExit.
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"silentlyExit\"}");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(game.isFinishing());
    }
}
