package com.peltetra.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealNameCheckTest {

    @Test
    public void gameChecksNameAndIdAndTheUserSeesWhyTheyFail() throws Exception {
        UnityHost.start(true, true);
        UnityHost.shown.clear();
        // The game calls the checks directly while the app runs; a failure is shown as a toast.
        assertTrue(VerifyUtil.validRealName("张三"));
        assertTrue(VerifyUtil.validIdentification("110101199003071233"));
        UnityHost.settle();
        assertEquals("[]", UnityHost.shown.toString());
        assertFalse(VerifyUtil.validRealName("Tom"));
        UnityHost.settle();
        assertFalse(VerifyUtil.validIdentification("110101199003071234"));
        UnityHost.settle();
        assertEquals("[toast 姓名格式不正确, toast 身份证号码格式不正确]", UnityHost.shown.toString());
    }
}
