/*
 * Tests how CMDCompatibility reshapes platform replies before the game sees them. A UnityPlayer
 * handler records each message sent to the game. assertReshaped sends one reply through
 * compatibilityRespon and checks the single resulting cmd, code and info. visited scans the
 * PlatformUtil log for a visitCmd line to prove a follow-up call was made. Login and pay state is
 * set on the shared instance before the reply that uses it.
 */
package com.unity3d.player.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CMDCompatibilityTest {

    private final List<String> sent = new ArrayList<>();
    /**
     * A single instance shared by all callers, so state set by setLoginStartTime or setPayInfo
     * stays on it.
     */
    private final CMDCompatibility compatibility = CMDCompatibility.getInstance();

    @Before
    public void hearTheGame() {
        // Replacing the static handler before each test catches every message meant for the game
        // in this test's list.
        UnityPlayer.handler = new UnityPlayer.MessageHandler() {
            @Override
            public void onMessage(String obj, String method, String msg) {
                sent.add(msg);
            }
        };
    }

    /** Replies with (cmd, code, info) and checks the one message the game gets. */
    private void assertReshaped(String cmd, String code, String info, String gameCmd, String gameCode, String gameInfo) throws JSONException {
        sent.clear();
        compatibility.compatibilityRespon(cmd, code, info);
        // Exactly one message is expected, so a reply that is dropped or sent twice fails here.
        assertEquals(1, sent.size());
        JSONObject message = new JSONObject(sent.get(0));
        assertEquals(gameCmd, message.getString("cmd"));
        assertEquals(gameCode, message.getString("code"));
        assertEquals(gameInfo, message.getString("info"));
    }

    /** Whether the platform was asked for that cmd with info containing the text. */
    private static boolean visited(String cmd, String text) {
        // Relies on PlatformUtil logging each call as "visitCmd(cmd, info". Only the start of the
        // message is matched on the cmd, and the text may be anywhere in it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlatformUtil")) {
            if (item.msg.startsWith("visitCmd(" + cmd + ", ") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void failedLoginWrapsTheTextAndIsReported() throws JSONException {
        // A login start time is set first, as the failure report follows a started login.
        compatibility.setLoginStartTime(System.currentTimeMillis());
        assertReshaped("sdkcmd_login", "5", "not inited", "sdkcmd_login", "5", "{\"errorMsg\":\"not inited\"}");
        // A failed login also sends a crash report carrying the same code.
        assertTrue(visited("sdk_cmd_report_crash", "\"code\":\"5\""));
    }

    @Test
    public void payCodes() throws JSONException {
        compatibility.setPayInfo("{\"Product_Id\":\"gems_100\",\"Product_Price\":\"0.99\"}");
        String paid = "{\"code\":0,\"msg\":{\"game_order_id\":\"G7\"}}";
        // On success the whole platform text is embedded as an escaped string in params.info.
        assertReshaped("sdkcmd_pay", "0", paid, "sdkcmd_pay", "0", "{\"functionName\":\"sdkcmd_pay\",\"params\":{\"info\":\"" + paid.replace("\"", "\\\"") + "\"}}");
        // A pay analytics call follows, with orderID taken from msg.game_order_id in the reply.
        assertTrue(visited("sdkcmd_pay_analytics", "\"orderID\":\"G7\""));

        // Code -1 becomes 2 for the game. Other codes, such as 3, pass through unchanged.
        assertReshaped("sdkcmd_pay", "-1", "canceled", "sdkcmd_pay", "2", "{\"functionName\":\"sdkcmd_pay\",\"params\":{\"info\":\"canceled\"}}");
        assertReshaped("sdkcmd_pay", "3", "busy", "sdkcmd_pay", "3", "{\"functionName\":\"sdkcmd_pay\",\"params\":{\"info\":\"busy\"}}");
    }

    @Test
    public void bindFailures() throws JSONException {
        String bound = "this account already bind another facebook account";
        // All bind failures go out as authBindNoUI custom-function replies with code -1. The
        // "already bind" text adds the number -101008 as errorCode.
        assertReshaped("sdkcmd_bindfacebook", "-1", bound, "sdkcmd_call_custom_func", "-1",
                "{\"functionName\":\"authBindNoUI\",\"params\":{\"errorCode\":-101008,\"message\":\"" + bound + "\"}}");
        // Code -1 with other text gives no errorCode at all.
        assertReshaped("sdkcmd_bindgoogle", "-1", "not login", "sdkcmd_call_custom_func", "-1",
                "{\"functionName\":\"authBindNoUI\",\"params\":{\"message\":\"not login\"}}");
        // Any other code is kept, as a string, in errorCode.
        assertReshaped("sdkcmd_bindgoogle", "1001", "busy", "sdkcmd_call_custom_func", "-1",
                "{\"functionName\":\"authBindNoUI\",\"params\":{\"errorCode\":\"1001\",\"message\":\"busy\"}}");
    }

    @Test
    public void switchFailures() throws JSONException {
        // Switch failures go to sdkcmd_authlogin. 1001 becomes code -1 and is kept as a number in
        // errorMsg.
        assertReshaped("sdkcmd_switchfacebook", "1001", "facebook account not bind", "sdkcmd_authlogin", "-1",
                "{\"errorMsg\":1001,\"info\":\"facebook account not bind\"}");
        // Other codes keep their value in both the code and errorMsg.
        assertReshaped("sdkcmd_switchgoogle", "7", "busy", "sdkcmd_authlogin", "7", "{\"errorMsg\":7,\"info\":\"busy\"}");
    }

    @Test
    public void customFunctionCallbacks() throws JSONException {
        // The googlePushToken callback is moved to sdkcmd_startpush, and only its params reach the
        // game.
        assertReshaped("sdkcmd_call_custom_func_callback", "0", "{\"functionName\":\"googlePushToken\",\"params\":{\"googlePushToken\":\"t1\"}}",
                "sdkcmd_startpush", "0", "{\"googlePushToken\":\"t1\"}");
        String other = "{\"functionName\":\"handleReissue\",\"params\":{\"code\":100}}";
        // Any other function's callback passes through as it came.
        assertReshaped("sdkcmd_call_custom_func_callback", "0", other, "sdkcmd_call_custom_func_callback", "0", other);
    }

    @Test
    public void customFunctionDispatch() throws JSONException {
        String unknown = "{\"funcType\":\"user\",\"funcName\":\"isRegularUser\"}";
        // A function without its own handling returns an empty string and is passed on to the
        // platform.
        assertEquals("", compatibility.cmdCustomFunction(unknown));
        assertTrue(visited("sdkcmd_call_custom_func", unknown));
        // A request missing funcName, or missing funcType, throws JSONException instead of
        // reaching the platform.
        for (String request : new String[]{"{\"funcType\":\"user\"}", "{\"funcName\":\"authBindNoUI\"}"}) {
            try {
                compatibility.cmdCustomFunction(request);
                fail(request);
            } catch (JSONException expected) {
                // The game gets the error at once.
            }
        }
    }
}
