/*
 * Starts the app under Robolectric and drives VerifyUtil's validRealName and validIdentification
 * the way the game does. It checks that each call returns true or false and that every failing
 * call is followed by a toast giving the reason.
 */
package com.peltetra.Util;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealNameCheckTest {

    @Test
    public void gameChecksNameAndIdAndTheUserSeesWhyTheyFail() throws Exception {
        UnityHost.start(true, true);
        // Cleared after start, so only the four calls below and their toasts appear in the
        // recorded list.
        UnityHost.shown.clear();
        // The game calls the checks directly while the app runs; a failure is shown as a toast.
        UnityHost.play("call com.peltetra.Util.VerifyUtil.validRealName 张三",
                "call com.peltetra.Util.VerifyUtil.validIdentification 110101199003071233",
                "call com.peltetra.Util.VerifyUtil.validRealName Tom",
                "call com.peltetra.Util.VerifyUtil.validIdentification 110101199003071234");
        // Passing calls add no toast; each failing call adds its message right after its result.
        assertEquals("[call -> true, call -> true, call -> false, toast 姓名格式不正确, call -> false, toast 身份证号码格式不正确]",
                UnityHost.shown.toString());
    }
}
