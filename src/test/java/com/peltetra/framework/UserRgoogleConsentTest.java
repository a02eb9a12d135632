/*
 * Checks the consent path for a player in the EEA. Starting the app shows the consent form, then
 * hands the granted consent to Firebase and the DMA flags to Adjust. The isSupportGDPR query
 * answers "true". Calling presentAdForm again shows the form and resends the same Firebase
 * consent.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.unity3d.player.UnityHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRgoogleConsentTest {

    @Test
    public void eeaUserIsAskedAndConsentReachesFirebaseAndAdjust() throws Exception {
        // The player is in the EEA.
        UnityHost.start("--eea");
        String form = "stub.ump: consent form shown, consent obtained";
        String granted = "stub.firebase: setConsent {ANALYTICS_STORAGE=GRANTED, AD_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}";
        List<String> shown = UnityHost.shown;
        // indexOf(form) > 0 needs the form line to be present and not the first one recorded. The
        // granted line must come after it, so Firebase only hears of consent once the form has
        // run.
        assertTrue(shown.toString(), shown.indexOf(form) > 0 && shown.indexOf(granted) > shown.indexOf(form));
        // All four google_dma flags must be 1 for this EEA start.
        assertTrue(shown.contains("stub.adjust: trackThirdPartySharing enabled=null {google_dma={ad_personalization=1, ad_user_data=1, eea=1, npa=1}}"));

        UnityHost.play("sdkcmd_call_custom_func {\"funcType\":\"user\",\"funcName\":\"isSupportGDPR\"}");
        // The reply to the query is the newest message to the game. Its info field is a JSON
        // string that holds functionName and params.
        JSONObject reply = new JSONObject(UnityHost.messages.get(UnityHost.messages.size() - 1));
        assertEquals("{\"isSupportGDPR\":\"true\"}", new JSONObject(reply.getString("info")).getJSONObject("params").toString());

        // The game shows the form again from its settings: consent is given to Firebase once more.
        shown.clear();
        UnityHost.play("sdkcmd_call_custom_func {\"funcType\":\"user\",\"funcName\":\"presentAdForm\"}");
        assertEquals(granted, shown.get(shown.size() - 1));
        // The form comes second to last, so it is shown before the consent is sent.
        assertEquals(form, shown.get(shown.size() - 2));
    }
}
