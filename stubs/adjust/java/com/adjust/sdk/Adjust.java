// Stand-in for the Adjust attribution SDK (an attribution service that is not rebuilt here): it logs what is tracked.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        Log.i("stub.adjust", "trackThirdPartySharing " + thirdPartySharing);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("stub.adjust", "trackAdRevenue " + adRevenue);
    }
}
