/*
 * Logs in a guest through the Unity host and binds a Google account with bindType 5. It then
 * checks that a second bind is refused, that the bind info lists both types, and that unbinding
 * succeeds once and fails the second time. reply clears the message log before each call, so the
 * single reply it expects sits at index 0.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

    /** Plays the game's custom function and returns the one reply it got, checking its cmd, code and function. */
    private static JSONObject reply(String request, String code, String function) throws Exception {
        UnityHost.messages.clear();
        UnityHost.play("sdkcmd_call_custom_func " + request);
        // Passing the whole message list as the assertion message shows what arrived whenever the
        // count is not exactly one.
        assertEquals(UnityHost.messages.toString(), 1, UnityHost.messages.size());
        JSONObject reply = new JSONObject(UnityHost.messages.get(0));
        assertEquals("sdkcmd_call_custom_func", reply.getString("cmd"));
        assertEquals(code, reply.getString("code"));
        JSONObject info = new JSONObject(reply.getString("info"));
        assertEquals(function, info.getString("functionName"));
        return info.getJSONObject("params");
    }

    @Test
    public void bindGoogleShowBindInfoAndUnbind() throws Exception {
        UnityHost.start(true, true);
        UnityHost.play("sdkcmd_login");
        // The login reply's info is a JSON string inside the message JSON, so it is parsed twice
        // to reach pid.
        String pid = new JSONObject(new JSONObject(UnityHost.messages.get(UnityHost.messages.size() - 1)).getString("info")).getString("pid");
        String bindGoogle = "{\"funcName\":\"authBindNoUI\",\"funcParams\":\"{\\\"bindType\\\":5}\"}";

        JSONObject bind = reply(bindGoogle, "0", "authBindNoUI");
        // bindUserType lists the guest type 1 and the newly bound 5. The returned pid only has to
        // end with the login pid, so something may precede it.
        assertEquals("1,5", bind.getString("bindUserType"));
        assertTrue(bind.getString("pid").endsWith(pid));

        // Binding the same type again gets code -1 with error -101008.
        bind = reply(bindGoogle, "-1", "authBindNoUI");
        assertEquals(-101008, bind.getInt("errorCode"));
        assertEquals("this account already bind another googlegame account", bind.getString("message"));

        JSONObject info = reply("{\"funcName\":\"getUserBindInfo\"}", "0", "getUserBindInfo");
        assertEquals("[1,5]", info.getJSONArray("userBindInfo").toString());

        // Unbind's params hold another reply object: its code, and a params string carrying the
        // user, whose bind_list is now empty.
        JSONObject unbind = reply("{\"funcType\":\"user\",\"funcName\":\"unbindSocialAccount\",\"funcParams\":\"googlegame\"}", "0", "unbindSocialAccount");
        assertEquals("0", unbind.getString("code"));
        JSONObject user = new JSONObject(unbind.getString("params"));
        assertTrue(user.getString("userId").endsWith(pid));
        assertEquals("[]", user.getJSONObject("customData").getJSONArray("bind_list").toString());

        unbind = reply("{\"funcType\":\"user\",\"funcName\":\"unbindSocialAccount\",\"funcParams\":\"googlegame\"}", "0", "unbindSocialAccount");
        // The second unbind still gets outer code 0; only the inner code turns to -1.
        assertEquals("-1", unbind.getString("code"));
    }
}
