/*
 * Logs in, binds Google, switches to a new user, logs back into the first account through the
 * Google binding, and logs out. reply plays a line and insists on exactly one reply; assertReply
 * then checks its cmd and code.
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
public class SwitchAccountTest {

    /** Plays the game's line and returns the one reply it got. */
    private static JSONObject reply(String line) throws Exception {
        UnityHost.messages.clear();
        UnityHost.play(line);
        assertEquals(UnityHost.messages.toString(), 1, UnityHost.messages.size());
        return new JSONObject(UnityHost.messages.get(0));
    }

    private static void assertReply(String cmd, String code, JSONObject reply) throws Exception {
        assertEquals(cmd, reply.getString("cmd"));
        assertEquals(code, reply.getString("code"));
    }

    @Test
    public void newUserSwitchBackAndLogout() throws Exception {
        UnityHost.start(true, true);
        String first = new JSONObject(reply("sdkcmd_login").getString("info")).getString("pid");
        // Binding Google with bindType 5 to the first account is what lets the later authlogin
        // return to it. The bind's own reply is not checked.
        reply("sdkcmd_call_custom_func {\"funcName\":\"authBindNoUI\",\"funcParams\":\"{\\\"bindType\\\":5}\"}");

        // switchNewUser answers as sdkcmd_switch_new_user, with a fresh pid and an empty bind_list
        // given as a JSON array.
        JSONObject reply = reply("sdkcmd_call_custom_func {\"funcType\":\"user\",\"funcName\":\"switchNewUser\"}");
        assertReply("sdkcmd_switch_new_user", "0", reply);
        JSONObject user = new JSONObject(reply.getString("info"));
        assertNotEquals(first, user.getString("pid"));
        assertEquals("[]", user.getJSONArray("bind_list").toString());

        // Back to the account the Google account is bound to.
        reply = reply("sdkcmd_authlogin {\"userType\":5}");
        assertReply("sdkcmd_authlogin", "0", reply);
        user = new JSONObject(reply.getString("info"));
        assertEquals(first, user.getString("pid"));
        assertEquals("1,5", user.getString("bind_list"));

        // A second authlogin to the account already in use fails with -1 and errorMsg 1002.
        reply = reply("sdkcmd_authlogin {\"userType\":5}");
        assertReply("sdkcmd_authlogin", "-1", reply);
        assertEquals("{\"errorMsg\":1002,\"info\":\"switch to same account\"}", reply.getString("info"));

        // Logout answers under the sdkcmd_authlogin cmd with code 0.
        reply = reply("sdkcmd_logout");
        assertReply("sdkcmd_authlogin", "0", reply);
        assertEquals("{\"code\":\"0\"}", reply.getString("info"));
    }
}
