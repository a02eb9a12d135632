// Stand-in for Google's User Messaging Platform: the consent form. Showing it records consent (OBTAINED) and it
// is dismissed with no error.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.getConsentInformation(activity).recordConsent();
        dismissLater(listener);
    }

    static void dismissLater(final OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
