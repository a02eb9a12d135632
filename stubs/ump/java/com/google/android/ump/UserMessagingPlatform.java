// Stand-in for Google's User Messaging Platform: hands out the consent information and loads the consent form,
// which exists only after an update that asked for consent.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Activity activity, final OnConsentFormLoadSuccessListener onSuccess,
                                       final OnConsentFormLoadFailureListener onFailure) {
        final boolean available = getConsentInformation(activity).isConsentFormAvailable();
        Log.i("stub.ump", "loadConsentForm, available " + available);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (available) {
                    onSuccess.onConsentFormLoadSuccess(new ConsentForm());
                } else {
                    onFailure.onConsentFormLoadFailure(new FormError(1, "no consent form available"));
                }
            }
        });
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
        Log.i("stub.ump", "loadAndShowConsentFormIfRequired, required " + required);
        if (required) {
            // Consent counts as obtained at once, with no choice from the user and no form loaded,
            // where the real form waits for the user's answer.
            new ConsentForm().show(activity, listener);
        } else {
            ConsentForm.dismissLater(listener);
        }
    }
}
