package com.peltetra.framework;

import static com.peltetra.framework.GooglePayTest.PAY;
import static com.peltetra.framework.GooglePayTest.lastPay;
import static com.peltetra.framework.GooglePayTest.payNextFlow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.unity3d.player.UnityHost;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: a paid purchase whose notify failed stays cached and is reissued, by the game's handleReissue and by the
 * timer; the timer's retries: every 120 s while the game is in front, five times after a delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleReissueTest {
    private static final String REFUSED = "2 {\"code\":101,\"msg\":{\"reason\":\"server status fail\"}}";

    @Test
    public void reissue() throws Exception {
        UnityHost.start(true, true);
        SharedPreferences cache = UnityHost.topActivity().getSharedPreferences("paymentInfo", 0);
        String orderId = payRefused("tok-1", cache);
        UnityHost.play("sdkcmd_call_custom_func {\"funcType\":\"iap\",\"funcName\":\"handleReissue\"}");
        assertEquals("0 {\"code\":100,\"msg\":{\"game_order_id\":\"" + orderId + "\"}}", lastPay());
        assertEquals("{}", cache.getString("unconsumedProductInfo", ""));

        // That delivery started the reissue timer: the next cached payment goes when it next runs.
        orderId = payRefused("tok-2", cache);
        idle(1);
        assertEquals("0 {\"code\":100,\"msg\":{\"game_order_id\":\"" + orderId + "\"}}", lastPay());
        assertEquals("{}", cache.getString("unconsumedProductInfo", ""));

        // A payment the server keeps refusing: no retry while paused, then five and no more.
        refuseNotify(true);
        payRefused("tok-3", cache);
        UnityHost.play("pause");
        idle(1);
        assertEquals(0, refusals());
        UnityHost.play("resume");
        idle(6);
        assertEquals(5, refusals());
    }

    /** A paid purchase whose notify the server refuses: the game hears code 2, the payment stays cached under its order id. */
    private static String payRefused(String token, SharedPreferences cache) throws Exception {
        boolean refused = refuseNotify(true);
        payNextFlow(token);
        UnityHost.play(PAY);
        refuseNotify(refused);
        assertEquals("2 {\"code\":1,\"msg\":{\"reason\":\"server status fail\"}}", lastPay());
        String orderId = UnityHost.topActivity().getSharedPreferences(UnityHost.topActivity().getPackageName(), 0).getString("RSDKOrderId", "");
        assertTrue(new JSONObject(cache.getString("unconsumedProductInfo", "")).has(orderId));
        return orderId;
    }

    /** Points the payment notify at a route the server refuses, or back; returns whether it was refused before. */
    private static boolean refuseNotify(boolean refuse) throws Exception {
        JSONObject google = Wrapper.config().getJSONObject("servers").getJSONObject("google");
        String notify = google.getString("r_nofify_url");
        google.put("r_nofify_url", notify.replace("-refused", "") + (refuse ? "-refused" : ""));
        return notify.endsWith("-refused");
    }

    /** Time passes by that many runs of the 120 s reissue timer. */
    private static void idle(int runs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120L * runs));
        UnityHost.settle();
    }

    private static int refusals() throws Exception {
        int n = 0;
        for (String msg : UnityHost.messages) {
            JSONObject reply = new JSONObject(msg);
            n += "sdkcmd_pay".equals(reply.getString("cmd")) && REFUSED.equals(reply.getString("code") + " "
                    + new JSONObject(reply.getString("info")).getJSONObject("params").getString("info")) ? 1 : 0;
        }
        return n;
    }
}
