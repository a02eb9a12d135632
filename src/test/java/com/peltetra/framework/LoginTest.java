/*
 * Logs in through the Unity host and checks the single login reply against the user id ApiCenter
 * holds. It then asks for the prefixed user id through the synchronous custom function.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rjoy.android.core.ApiCenter;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginAnswersTheSignedInUser() throws Exception {
        UnityHost.start(true, true);
        // Clearing after start leaves only the login's reply to count.
        UnityHost.messages.clear();
        UnityHost.play("sdkcmd_login");

        assertEquals(1, UnityHost.messages.size());
        JSONObject reply = new JSONObject(UnityHost.messages.get(0));
        assertEquals("sdkcmd_login", reply.getString("cmd"));
        assertEquals("0", reply.getString("code"));
        JSONObject login = new JSONObject(reply.getString("info"));
        // The reply's pid must equal ApiCenter's user_id and must be non-empty.
        assertEquals(ApiCenter.getInstance().getData("user_id"), login.getString("pid"));
        assertTrue(login.getString("pid").length() > 0);
        assertEquals("GG_", login.getString("pid_prefix"));
        assertEquals("1", login.getString("bind_list"));
        long spendTime = new JSONObject(login.getString("customData")).getLong("spendTime");
        // spendTime must be non-negative and under a minute.
        assertTrue("spendTime " + spendTime, spendTime >= 0 && spendTime < 60000);

        // A sync line is answered directly, and the host shows the answer as the last shown line
        // after "sync -> ".
        UnityHost.play("sync sdkcmd_call_custom_func_synchronous {\"funcType\":\"user\",\"funcName\":\"getUserIDWithPrefix\"}");
        String sync = UnityHost.shown.get(UnityHost.shown.size() - 1);
        // getUserIDWithPrefix returns pid_prefix joined to the pid.
        assertEquals("GG_" + login.getString("pid"), new JSONObject(sync.substring("sync -> ".length())).getString("info"));
    }
}
