/*
 * Checks what reaches the crash reporter through a Robolectric shadow of CrashReport. The app's
 * init stores the app id and user strategy, and the test reads the crash info back through the
 * strategy's crash callback. Exceptions posted by prostException or by failed command replies are
 * collected as messages. The test needs crash info set before the callback is read. It also needs
 * both im replies played before counting posts.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 16: the crash info Bugly attaches to a crash, and the error reports the game and the replies post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashReportTest.Bugly.class, instrumentedPackages = "com.tencent.bugly.crashreport")
public class CrashReportTest {

    /** Records what the app hands to Bugly. */
    @Implements(CrashReport.class)
    public static class Bugly {
        /**
         * These fields are static because the shadow's static methods fill them for the test to
         * read.
         */
        static String appId;
        static CrashReport.UserStrategy strategy;
        /**
         * Holds one entry per postCatchedException, in call order. It is not cleared here, so
         * indexes count from the first post in the run.
         */
        static final List<String> posted = new ArrayList<>();

        @Implementation
        protected static void initCrashReport(android.content.Context context, String id, boolean debug, CrashReport.UserStrategy userStrategy) {
            appId = id;
            strategy = userStrategy;
        }

        @Implementation
        protected static void postCatchedException(Throwable e) {
            posted.add(e.getMessage());
        }
    }

    @Test
    public void crashInfoAndErrorReports() throws Exception {
        UnityHost.start(true, true);
        // The id passed to initCrashReport during start.
        assertEquals("local-bugly-app", Bugly.appId);
        // Bugly asks the app for its crash info; the game hands in the proxy that holds it.
        assertEquals("{CrashInfo=}", crashInfo());
        // The first step stores the crash info text. The second step calls GetCrashInfo, whose
        // result is recorded as "call -> scene=Battle".
        UnityHost.play("crashinfo scene=Battle", "call SdkUtil.GetCrashInfo");
        assertEquals("call -> scene=Battle", UnityHost.shown.get(UnityHost.shown.size() - 1));
        assertEquals("{CrashInfo=scene=Battle}", crashInfo());

        // funcParams becomes the message of the posted exception, so "boom" is the first entry.
        UnityHost.play("sdkcmd_call_custom_func {\"funcName\":\"prostException\",\"funcParams\":\"boom\"}");
        assertEquals("[boom]", Bugly.posted.toString());
        UnityHost.play("call SdkUtil.cmdImRespon im_cmd 0 fine", "call SdkUtil.cmdImRespon im_cmd 3 bad");
        // The game still gets both replies. The newest is the code 3 one, as cmd, code and info
        // JSON.
        assertEquals("{\"cmd\":\"im_cmd\",\"code\":\"3\",\"info\":\"bad\"}", UnityHost.messages.get(UnityHost.messages.size() - 1));
        // Only the failure is reported.
        assertEquals(2, Bugly.posted.size());
        // The second post is a JSON text of the failing reply, not a plain message.
        JSONObject report = new JSONObject(Bugly.posted.get(1));
        assertEquals("im_cmd 3 bad", report.getString("cmd") + " " + report.getString("code") + " " + report.getString("info"));
    }

    private static String crashInfo() {
        // Calls the callback as the reporter would on a crash, with made-up type and message.
        // String.valueOf turns the returned map into text, so a null map gives "null".
        return String.valueOf(Bugly.strategy.getCrashHandleCallback().onCrashHandleStart(0, "java.lang.Exception", "boom", ""));
    }
}
