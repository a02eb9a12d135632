/*
 * Checks the start with required permissions denied. A help dialog offers settings or exit.
 * Returning from settings without granting shows the dialog again, and exiting ends the app before
 * any message reaches the game.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartDeniedTest {

    /**
     * The dialog line has the form "dialog title | text | [button] [button]", as recorded when a
     * dialog is shown.
     */
    private static final String DIALOG = "dialog 帮助 | 当前应用缺少必要权限 请点击\"设置\"-\"权限\"-打开所需权限 | [设置] [退出]";

    @Test
    public void deniedPermissionsOfferSettingsThenExit() throws Exception {
        UnityHost.start(false, true);
        assertTrue(UnityHost.shown.toString(), UnityHost.shown.contains(DIALOG));

        // The user opens the app's settings and comes back without granting: asked again.
        UnityHost.shown.clear();
        // The first button opens the app's details page. The pause and resume are the trip there
        // and back, after which the check runs again.
        UnityHost.play("press 设置", "pause", "resume");
        assertTrue(UnityHost.shown.toString(), UnityHost.shown.contains("activity android.settings.APPLICATION_DETAILS_SETTINGS package:com.unity3d.player"));
        assertTrue(UnityHost.shown.toString(), UnityHost.shown.contains(DIALOG));

        UnityHost.play("press 退出");
        assertTrue(UnityHost.exited);
        // No message reaches the game, since the app exits at the permission step.
        assertEquals(0, UnityHost.messages.size());
    }
}
