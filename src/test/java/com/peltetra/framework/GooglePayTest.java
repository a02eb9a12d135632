/*
 * Plays Google Play payments through the Unity host and checks what the stubs show. It covers a
 * canceled sheet with floored price and count, the cleanup queries that follow, and a refused
 * incomplete request. It also covers a paid purchase that is consumed, notified and logged. The
 * static helpers read UnityHost.shown and UnityHost.messages and are imported by the other pay
 * tests. payNextFlow is called before the pay it should complete, because it swaps the listener
 * that the billing client's sheet reports to.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityHost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: Google Play pay, unpaid, with missing fields, and paid through the app's own purchase listener. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * A complete request with every optional field. At 0.5 each for a count of 3, it prices the
     * order at 1.50.
     */
    static final String PAY = "sdkcmd_pay {\"Product_Id\":\"gems_100\",\"Product_Name\":\"100 Gems\",\"Product_Price\":\"0.5\","
            + "\"Product_Count\":\"3\",\"Role_Id\":\"r1\",\"Role_Name\":\"Hero\",\"Server_Id\":\"s1\",\"Product_Type\":\"1\","
            + "\"Coin_Num\":\"100\",\"EXT\":\"\",\"Pid\":\"\",\"Other\":\"\"}";

    @Test
    public void pay() throws Exception {
        UnityHost.start(true, true);
        // Unpaid; the price and the count are raised to their floors, absent optional fields go as "".
        UnityHost.play("sdkcmd_pay {\"Product_Id\":\"gems_100\",\"Product_Name\":\"100 Gems\",\"Product_Price\":\"0\",\"Product_Count\":\"0\","
                + "\"Role_Id\":\"r1\",\"Role_Name\":\"Hero\",\"Server_Id\":\"s1\"}");
        // The posted order lists its fields in alphabetical order, so one prefix check pins the
        // floored price 0.01, the count 1 and the empty optional fields.
        assertTrue(shownStarting("stub.rsdk-server: POST /google/order {").startsWith("stub.rsdk-server: POST /google/order {coin_num=, ext=, pid=, price=0.01, product_count=1, product_id=gems_100, product_name=100 Gems, product_type=, "));
        // Without payNextFlow the stub sheet cancels, so the game hears code 2.
        assertEquals("2 user canceled", lastPay());
        // After a flow, unconsumed purchases are cleaned up at once and after 2 and 4 minutes, then no more.
        int cleanups = count("stub.billing: queryPurchasesAsync inapp -> none owned");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        UnityHost.settle();
        assertEquals(cleanups + 2, count("stub.billing: queryPurchasesAsync inapp -> none owned"));

        UnityHost.play("sdkcmd_pay {\"Product_Id\":\"gems_100\"}");
        // A request with only a product id is answered with code 2.
        assertEquals("2 something is null", lastPay());

        // Paid: 3 at 0.5 cost 1.50.
        payNextFlow("tok-1");
        UnityHost.play(PAY);
        Context app = UnityHost.topActivity();
        // The order id the pay stored under RSDKOrderId, in preferences named after the package,
        // is expected in the reply, the notify and the cache check.
        String orderId = app.getSharedPreferences(app.getPackageName(), 0).getString("RSDKOrderId", "");
        assertTrue(shownStarting("stub.rsdk-server: POST /google/order {coin_num=100").contains("price=1.50, product_count=3,"));
        assertEquals("0 {\"code\":0,\"msg\":{\"game_order_id\":\"" + orderId + "\"}}", lastPay());
        // The purchase's token is consumed, the server is notified with amount 1.5 and the order
        // id, and a Firebase purchase event is logged.
        assertTrue(UnityHost.shown.contains("stub.billing: consumeAsync tok-1"));
        assertTrue(shownStarting("stub.rsdk-server: POST /google/notify {amount=1.5, ").contains("orderId=" + orderId));
        assertTrue(shownStarting("stub.firebase: logEvent purchase {").contains("itemid=gems_100"));
        // Once delivered, the order is gone from the paymentInfo cache.
        assertFalse(app.getSharedPreferences("paymentInfo", 0).getString("unconsumedProductInfo", "").contains(orderId));
    }

    /** How many shown lines start so. */
    static int count(String prefix) {
        // Counts by prefix, so any line that merely starts with the text is counted; the result is
        // 0 when none match.
        int n = 0;
        for (String line : UnityHost.shown) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** The code and the params' info of the game's last pay reply. */
    static String lastPay() throws Exception {
        // Scans from the newest message back and returns the first sdkcmd_pay reply as its code, a
        // space and params.info. It returns null when no pay reply exists.
        for (int i = UnityHost.messages.size() - 1; i >= 0; i--) {
            JSONObject reply = new JSONObject(UnityHost.messages.get(i));
            if ("sdkcmd_pay".equals(reply.getString("cmd"))) {
                return reply.getString("code") + " " + new JSONObject(reply.getString("info")).getJSONObject("params").getString("info");
            }
        }
        return null;
    }

    static String shownStarting(String prefix) {
        // Returns the oldest shown line with the prefix. Returning an empty string when none
        // matches lets callers' contains and startsWith checks fail instead of throwing.
        for (String line : UnityHost.shown) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return "";
    }

    /** Play's next payment sheet is paid: the purchase goes to GoogleWrapper's own listener instead of the stand-in's cancel. */
    static void payNextFlow(final String token) throws Exception {
        // The app's own listener is captured first, because the billing client's listener field is
        // replaced next.
        final PurchasesUpdatedListener app = GoogleWrapper.getInstance().getPurchasesUpdatedListener();
        // Reflection reaches the billing client's private listener field, the one its sheet
        // reports results to.
        Field sheet = BillingClient.class.getDeclaredField("listener");
        sheet.setAccessible(true);
        sheet.set(GoogleWrapper.getInstance().getBillingClient(), new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult unpaid, List<Purchase> none) {
                try {
                    Purchase purchase = new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"gems_100\",\"purchaseToken\":\"" + token
                            + "\",\"purchaseState\":1,\"acknowledged\":false,\"obfuscatedAccountId\":\"" + IAPOnlineGoogle.mOrderId + "\"}", "sig-" + token);
                    app.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
                } catch (Exception e) {
                    // The JSON error is rethrown unchecked because onPurchasesUpdated cannot throw
                    // checked exceptions.
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
