/*
 * Tests how PlatformUtil turns a plugin's custom-function reply into a callback to its listener.
 * Before each test, the config is set with an empty plugin list and the SDK is initialised with a
 * listener that records "cmd code info". assertReply clears that record, passes one key and
 * message to customFunctionRespon, and expects exactly that one callback.
 */
package com.peltetra.framework.cmd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.peltetra.framework.Wrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilTest {

    /**
     * Each test gets a fresh list, because JUnit builds a new instance of the class for each test
     * method.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void initWithoutPlugins() throws JSONException {
        Wrapper.setConfig("{\"plugins\":[]}");
        PlatformUtil.initSDK(Robolectric.buildActivity(Activity.class).get(), "key", "secret", "private", new PlatformListener() {
            @Override
            public void callback(String cmd, String code, String info) {
                replies.add(cmd + " " + code + " " + info);
            }
        });
    }

    /**
     * The bracketed form matches List.toString of a one-item list. Zero callbacks or two callbacks
     * both fail.
     */
    private void assertReply(String key, String msg, String reply) {
        replies.clear();
        PlatformUtil.customFunctionRespon(key, msg);
        assertEquals("[" + reply + "]", replies.toString());
    }

    @Test
    public void customFunctionReplies() {
        // The key is a number followed by the function name, with or without a space. A plain
        // "true" comes back as the string params. JSON text is embedded as an object or array, as
        // the next two lines show.
        assertReply("700304 isRegularUser", "true", "sdkcmd_call_custom_func 0 {\"functionName\":\"isRegularUser\",\"params\":\"true\"}");
        assertReply("700304getDeepLinkData", "{\"code\":0}", "sdkcmd_call_custom_func 0 {\"functionName\":\"getDeepLinkData\",\"params\":{\"code\":0}}");
        assertReply("600001getProducts", "[{\"id\":\"a\"}]", "sdkcmd_call_custom_func 0 {\"functionName\":\"getProducts\",\"params\":[{\"id\":\"a\"}]}");
        // isAdCapped goes to its own cmd. Its info is only the data field, so {"data":"true"}
        // gives "true".
        assertReply("800001isAdCapped", "{\"data\":\"true\"}", "sdk_cmd_is_ad_capped 0 true");
    }

    @Test
    public void replyGoesToTheCmdThatAsked() throws JSONException {
        // The request answers at once with an empty string. Its later reply is tagged with
        // sdkcmd_call_custom_func_callback, the cmd that asked, not with sdkcmd_call_custom_func.
        assertEquals("", PlatformUtil.visitCmd("sdkcmd_call_custom_func_callback", "{\"funcType\":\"iap\",\"funcName\":\"handleReissue\"}"));
        assertReply("600001handleReissue", "{}", "sdkcmd_call_custom_func_callback 0 {\"functionName\":\"handleReissue\",\"params\":{}}");
    }
}
