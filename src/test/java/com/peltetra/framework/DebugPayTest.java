/*
 * Runs pays through the debug plug-ins and checks the host's shown lines and messages with
 * GooglePayTest's helpers. The first pay asks for a debug sign-in, posts the order and opens a
 * confirm dialog. A later pay goes straight to the dialog.
 */
package com.peltetra.framework;

import static com.peltetra.framework.GooglePayTest.count;
import static com.peltetra.framework.GooglePayTest.lastPay;
import static com.peltetra.framework.GooglePayTest.shownStarting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the debug pay plug-in signs in a debug user, then the user confirms or cancels the simulated payment. */
@RunWith(RobolectricTestRunner.class)
public class DebugPayTest {
    /**
     * A price of 6 with a count of 3 is why the order and the notify both carry 18.00.
     */
    private static final String PAY = "sdkcmd_pay {\"Product_Id\":\"gems_100\",\"Product_Name\":\"100 Gems\",\"Product_Price\":\"6\","
            + "\"Product_Count\":\"3\",\"Role_Id\":\"r1\",\"Role_Name\":\"Hero\",\"Server_Id\":\"s1\"}";
    /**
     * A dialog is shown as its title, its message, then its buttons in brackets. Counting this
     * line tells how often the payment dialog opened.
     */
    private static final String PAY_DIALOG = "dialog 支付 |  | [取消支付] [确认支付]";

    @Test
    public void debugPay() throws Exception {
        // Picks the debug IAP and push plug-ins alongside the Google user plug-in, and is called
        // before start.
        UnityHost.usePlugins("UserRgoogle", "IAPDebug", "PushDebug");
        UnityHost.start(true, true);
        UnityHost.play(PAY);
        assertTrue(shownStarting("dialog 调试登录 | ").endsWith("[登录] [取消]"));
        UnityHost.play("press 登录");
        assertTrue(shownStarting("stub.rsdk-server: POST /debug/order {").contains("price=18.00, product_count=3, product_id=gems_100"));
        assertEquals(1, count(PAY_DIALOG));
        UnityHost.play("press 确认支付");
        assertTrue(shownStarting("stub.rsdk-server: POST /debug/notify {").contains("Product_Count=3, Product_Id=gems_100, Product_Name=100 Gems, Product_Price=18.00"));
        assertEquals("0 支付成功", lastPay());
        // After confirming, the Unity activity is on top again.
        assertEquals("com.unity3d.player.UnityPlayerActivity", UnityHost.topActivity().getClass().getName());

        // Signed in already: the next pay goes straight to the payment dialog, and the user cancels it.
        UnityHost.play(PAY, "press 取消支付");
        assertEquals(2, count(PAY_DIALOG));
        // The sign-in dialog still appears only once, so the second pay did not ask again.
        assertEquals(1, count("dialog 调试登录"));
        assertEquals("2 支付取消", lastPay());
    }
}
