/*
 * Starts the host with a deep link and checks, through the user plug-in's custom functions, three
 * things. The user becomes regular after a guest login, Facebook login switches to a new pid with
 * Facebook bound, and the link data is handed out once. reply demands exactly one reply with the
 * given cmd and code 0 and returns its parsed info; user builds on it.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /** Plays the game's line and returns the info of the one reply it got. */
    private static JSONObject reply(String line, String cmd) throws Exception {
        UnityHost.messages.clear();
        UnityHost.play(line);
        assertEquals(UnityHost.messages.toString(), 1, UnityHost.messages.size());
        JSONObject reply = new JSONObject(UnityHost.messages.get(0));
        assertEquals(cmd, reply.getString("cmd"));
        assertEquals("0", reply.getString("code"));
        return new JSONObject(reply.getString("info"));
    }

    /** The params of the user plug-in's answer to that custom function. */
    private static Object user(String function) throws Exception {
        JSONObject info = reply("sdkcmd_call_custom_func {\"funcType\":\"user\",\"funcName\":\"" + function + "\"}", "sdkcmd_call_custom_func");
        assertEquals(function, info.getString("functionName"));
        // params is returned as a plain Object because its type varies: a string such as "true"
        // for the flags, and a JSONObject for getDeepLinkData.
        return info.get("params");
    }

    @Test
    public void facebookLoginTokenDeepLinkAndRegularUser() throws Exception {
        // The game was opened from a reward link; it is handed over once.
        String link = "https://game.example/reward?gift=7";
        UnityHost.start("--link=" + link);
        // Before any login the user is not regular.
        assertEquals("false", user("isRegularUser"));
        String guest = reply("sdkcmd_login", "sdkcmd_login").getString("pid");
        assertEquals("true", user("isRegularUser"));
        assertEquals("true", user("isNullFBToken"));

        // loginFB answers as sdkcmd_login rather than as a custom-function reply, with a new pid
        // and bind_list 1,6.
        JSONObject login = reply("sdkcmd_call_custom_func {\"funcType\":\"user\",\"funcName\":\"loginFB\"}", "sdkcmd_login");
        assertNotEquals(guest, login.getString("pid"));
        assertEquals("GG_", login.getString("pid_prefix"));
        assertEquals("1,6", login.getString("bind_list"));
        assertEquals("false", user("isNullFBToken"));

        // The first call gets the link and the second an empty string, which shows the link is
        // handed over only once.
        for (String expected : new String[]{link, ""}) {
            JSONObject deepLink = (JSONObject) user("getDeepLinkData");
            assertEquals(0, deepLink.getInt("code"));
            assertEquals(expected, deepLink.getString("params"));
        }
    }
}
