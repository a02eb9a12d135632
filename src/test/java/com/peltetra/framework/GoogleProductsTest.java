/*
 * Queries one-time products and subscriptions through the iap custom functions and checks the
 * returned details. It then pays for a subscription and checks the billing stub's launch line.
 * query plays the call and reads the params array from the last message.
 */
package com.peltetra.framework;

import static com.peltetra.framework.GooglePayTest.lastPay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the game queries one-time products and subscriptions from Play, then buys a queried subscription. */
@RunWith(RobolectricTestRunner.class)
public class GoogleProductsTest {

    @Test
    public void queries() throws Exception {
        UnityHost.start(true, true);
        JSONArray products = query("reqProducts", "[\\\"gems_100\\\",\\\"gems_550\\\",\\\"no_such\\\"]");
        // Three ids are asked for but only two come back: no_such is left out.
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(1);
        // price_amount_micros is the price times a million, so 4.99 becomes 4990000.
        assertEquals("gems_550 inapp $4.99 4990000 USD", gems.getString("productId") + " " + gems.getString("type") + " "
                + gems.getString("price") + " " + gems.getLong("price_amount_micros") + " " + gems.getString("price_currency_code"));

        JSONArray subs = query("reqProductSubs", "[\\\"vip_weekly\\\",\\\"vip_monthly\\\"]");
        assertEquals(2, subs.length());
        JSONObject vip = subs.getJSONObject(1);
        // A subscription also carries its billing period, here P1M.
        assertEquals("vip_monthly subs €5.49 5490000 EUR P1M", vip.getString("productId") + " " + vip.getString("type") + " "
                + vip.getString("price") + " " + vip.getLong("price_amount_micros") + " " + vip.getString("price_currency_code")
                + " " + vip.getString("subscriptionPeriod"));

        // A subscription pay launches Play's sheet for the queried offer, on the role's and the user's ids.
        UnityHost.play("sdkcmd_pay {\"Product_Id\":\"vip_monthly\",\"Product_Name\":\"VIP Month\",\"Product_Price\":\"5.49\",\"Product_Count\":\"1\","
                + "\"Role_Id\":\"r1\",\"Role_Name\":\"Hero\",\"Server_Id\":\"s1\",\"Pid\":\"p1\",\"Other\":\"{\\\"isSubPay\\\":true}\"}");
        assertTrue(UnityHost.shown.contains("stub.billing: launchBillingFlow products=[vip_monthly/vip_monthly-base] obfuscatedAccountId=s1_r1 obfuscatedProfileId=10001_p1 -> user canceled, unpaid"));
        assertEquals("2 user canceled", lastPay());
    }

    /** The game's custom function call and the params of its reply. */
    private static JSONArray query(String funcName, String ids) throws Exception {
        UnityHost.play("sdkcmd_call_custom_func {\"funcType\":\"iap\",\"funcName\":\"" + funcName + "\",\"funcParams\":\"" + ids + "\"}");
        // Only the last message is read, so earlier replies do not disturb the check.
        JSONObject reply = new JSONObject(UnityHost.messages.get(UnityHost.messages.size() - 1));
        // Command and code are checked together as one string.
        assertEquals("sdkcmd_call_custom_func 0", reply.getString("cmd") + " " + reply.getString("code"));
        JSONObject info = new JSONObject(reply.getString("info"));
        assertEquals(funcName, info.getString("functionName"));
        return info.getJSONArray("params");
    }
}
