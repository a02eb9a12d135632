/*
 * Checks how web links leave the game. showWebView opens CommonWebViewActivity, and its WebView
 * loads the url. Plain links from sdk_cmd_open_webview or openWebview go to the browser through a
 * VIEW intent. A portal link from openWebview comes back into the in-app web view, and
 * startForcedUpdate opens the store page for this package.
 */
package com.unity3d.player.base.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the in-app web view, links opened in the browser, portal links, and the store page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void webViewBrowserAndStore() throws Exception {
        UnityHost.start(true, true);
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"showWebView\",\"funcParams\":\"{\\\"url\\\":\\\"https://example.com/a\\\"}\"}");
        assertEquals("activity " + CommonWebViewActivity.class.getName() + " url=https://example.com/a", last());
        Activity page = UnityHost.topActivity();
        // The WebView is the first child of the activity's content view. Its last loaded url
        // proves the page was loaded, not just passed along.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());

        UnityHost.play("sdk_cmd_open_webview https://example.com/b");
        // The raw command takes the url as plain text, not JSON.
        assertEquals("activity android.intent.action.VIEW https://example.com/b", last());
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"openWebview\",\"funcParams\":\"{\\\"url\\\":\\\"https://example.com/c\\\"}\"}");
        assertEquals("activity android.intent.action.VIEW https://example.com/c", last());
        // Portal links go to the platform, which shows them in the app.
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"openWebview\",\"funcParams\":\"{\\\"url\\\":\\\"https://exampleportal.com/d\\\"}\"}");
        // The same openWebview call with a portal host opens in the app instead of the browser.
        assertEquals("activity " + CommonWebViewActivity.class.getName() + " url=https://exampleportal.com/d", last());
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"startForcedUpdate\"}");
        // The store link is built from the package name.
        assertEquals("activity android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.unity3d.player", last());
    }

    /**
     * The most recent recorded line. It throws if nothing has been recorded.
     */
    private static String last() {
        List<String> shown = UnityHost.shown;
        return shown.get(shown.size() - 1);
    }
}
