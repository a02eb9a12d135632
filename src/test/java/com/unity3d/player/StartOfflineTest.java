/*
 * Checks the start with no network. A dialog built from string resources offers the wireless
 * settings or exit. Choosing settings opens that page and then exits, and no message ever reaches
 * the game.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartOfflineTest {

    @Test
    public void offlineStartOffersSettingsAndExits() throws Exception {
        UnityHost.start(true, false);
        Application app = RuntimeEnvironment.getApplication();

        // The title is empty, so the line has two spaces after "dialog". Text and buttons are
        // resolved from resources so the check follows the resource values.
        assertTrue(UnityHost.shown.toString(), UnityHost.shown.contains("dialog  | " + app.getString(R.string.RSDK_TEXT_NETWORK_UNREACHABLE)
                + " | [" + app.getString(R.string.RSDK_TEXT_PROMPT) + "] [" + app.getString(R.string.RSDK_EXIT_CANCEL) + "]"));
        assertTrue(UnityHost.messages.isEmpty());

        UnityHost.play("press " + app.getString(R.string.RSDK_TEXT_PROMPT));
        // The settings page opens, then the app exits.
        List<String> shown = UnityHost.shown;
        // The last two recorded lines must be the settings activity and then the exit, in that
        // order.
        assertEquals(shown.toString(), "[activity " + Settings.ACTION_WIRELESS_SETTINGS + ", exit]", shown.subList(shown.size() - 2, shown.size()).toString());
        assertTrue(UnityHost.exited);
        // Nothing is sent to the game even after the exit.
        assertTrue(UnityHost.messages.isEmpty());
    }
}
