// Stand-in for the AppLovin MAX SDK: a rewarded ad unit. An empty unit id fails to load, any other loads; a
// loaded ad is shown once, running displayed, started, completed, rewarded, revenue paid and hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private static int loads;

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        Log.i("stub.applovin", "rewarded ad unit " + adUnitId);
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        Log.i("stub.applovin", "loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only an empty unit id fails here, where the SDK can also fail to load for
                // network or fill reasons.
                if (adUnitId.isEmpty()) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(-1, "ad unit id is empty"));
                } else {
                    ad = new MaxAd(adUnitId, "creative-" + (++loads), null);
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public void showAd(String placement, String customData) {
        Log.i("stub.applovin", "showAd placement " + placement + " customData " + customData);
        if (ad == null) {
            return;
        }
        final MaxAd shown = new MaxAd(adUnitId, ad.getCreativeId(), placement);
        ad = null;
        // All events run at once in one posted task with nothing shown, where the SDK sends them
        // as the ad plays and closes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(shown);
                listener.onRewardedVideoStarted(shown);
                listener.onRewardedVideoCompleted(shown);
                listener.onUserRewarded(shown, new MaxReward());
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(shown);
                }
                listener.onAdHidden(shown);
            }
        });
    }
}
