/*
 * Calls GoogleWrapper's static cache helpers directly, without the host. It saves, overwrites and
 * deletes entries keyed by order id and reads the whole cache back as one JSONObject.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GoogleWrapper's cache of payments not yet delivered to the server (SharedPreferences paymentInfo). */
@RunWith(RobolectricTestRunner.class)
public class PaymentCacheTest {

    @Before
    public void activity() {
        // The helpers reach preferences through IAPOnlineGoogle.mActivity, so a bare activity is
        // set before each test.
        IAPOnlineGoogle.mActivity = Robolectric.buildActivity(Activity.class).get();
    }

    @Test
    public void oneEntryPerOrderUntilItsRemoval() throws Exception {
        // An empty cache reads as null, not as an empty object.
        assertNull(GoogleWrapper.getPurchaseInfoFormSharedPerfences());
        GoogleWrapper.savePurchaseInfo2SharedPerfences("o1", "{\"amount\":\"0.99\"}");
        GoogleWrapper.savePurchaseInfo2SharedPerfences("o2", "{\"amount\":\"4.99\"}");
        // Saving o1 again replaces its value, so the cache still holds two entries.
        GoogleWrapper.savePurchaseInfo2SharedPerfences("o1", "{\"amount\":\"1.99\"}");
        // Deleting an order id that is not cached changes nothing.
        GoogleWrapper.deletePurchaseInfoFromSharePerfences("o3");
        JSONObject cached = GoogleWrapper.getPurchaseInfoFormSharedPerfences();
        assertEquals(2, cached.length());
        assertEquals("{\"amount\":\"1.99\"}", cached.getString("o1"));
        GoogleWrapper.deletePurchaseInfoFromSharePerfences("o1");
        // Values are stored as strings, so the printed cache escapes their quotes.
        assertEquals("{\"o2\":\"{\\\"amount\\\":\\\"4.99\\\"}\"}", GoogleWrapper.getPurchaseInfoFormSharedPerfences().toString());
    }

    @Test
    public void unreadableCacheReadsAsNoneAndIsReplaced() throws Exception {
        // A cache string that is not valid JSON also reads as null, and the next save starts a new
        // object.
        IAPOnlineGoogle.mActivity.getSharedPreferences("paymentInfo", 0).edit().putString("unconsumedProductInfo", "{broken").commit();
        assertNull(GoogleWrapper.getPurchaseInfoFormSharedPerfences());
        GoogleWrapper.savePurchaseInfo2SharedPerfences("o1", "{}");
        assertEquals("{\"o1\":\"{}\"}", GoogleWrapper.getPurchaseInfoFormSharedPerfences().toString());
    }
}
