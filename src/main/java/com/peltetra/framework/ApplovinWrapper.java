/*
 * Wraps the AppLovin MAX mediation SDK for one rewarded ad unit and relays its results to the game
 * as JSON strings through RSDKAds.onCustomFunctionCallBack, under names built from the plugin id
 * plus "isAdCapped" or "showAd". initSDK must run first: it stores the context, resolves the
 * plugin id and name, and starts SDK initialization on the main thread, which may show a one-time
 * consent overlay. createReward then builds the ad, attaches its listeners and loads it, and
 * showReward displays it. The listener callbacks share mutable fields (adRewarded, creativeId,
 * customData, retryAttempt) that carry state from loading and showing to the final onAdHidden
 * report.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.pttracker.engine.controller.DataHandle;
import com.peltetra.framework.applovin.R;
import com.peltetra.framework.java.RSDKAds;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplovinWrapper {

    private static final String LOG_TAG = "ApplovinWrapper";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ApplovinWrapper mInstance = null;

    private final String SDK_VERSION = "1.0";
    /**
     * Always "1.0_" followed by SDK_VERSION, which gives "1.0_1.0".
     */
    private final String PLUGIN_VERSION = "1.0_" + SDK_VERSION;
    private String mPluginId;
    private String mPluginName;
    private String mClassName;
    /**
     * Set once by initSDK. showPrivacy, createReward and onAdDisplayFailed cast it to Activity, so
     * it must be an Activity for those paths.
     */
    private Context mContext = null;
    private boolean isLogined = false;
    private boolean isInited = false;
    private String sUid = "";
    private String userIDPrefix = "";
    private String userType = "";
    private InterfaceAds mAdsAdapter = null;

    //广告参数
    private MaxRewardedAd rewardedAd;
    /**
     * Set by onUserRewarded and read by onAdHidden to choose between the success and failure
     * report; only the success report clears it.
     */
    private boolean adRewarded = false;
    private String adRewardRet = "";
    private long lastTimeMillis;
    /**
     * Creative id of the most recently loaded ad; sent in the success payload and passed to
     * showAd, then reset to empty after each show outcome.
     */
    private String creativeId = "";
    /**
     * Count of consecutive load failures; it drives the retry back-off in onAdLoadFailed and is
     * reset to 0 on a successful load.
     */
    private int retryAttempt = 0;
    /**
     * Copied from the showReward request and echoed back in the success payload.
     */
    private String customData;
    /**
     * Preferences file named after the package, holding the privacy_dialog_shown flag.
     */
    private SharedPreferences sp;

    /**
     * Returns the shared instance and creates it on the first call; the second null check, made
     * while holding the class lock, stops two racing threads from both constructing one.
     */
    public static ApplovinWrapper getInstance() {
        if (mInstance == null)
        {
            synchronized(ApplovinWrapper.class){
                if(mInstance == null){
                    mInstance = new ApplovinWrapper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Initializes once: later calls only replace the ads adapter (when it implements InterfaceAds)
     * and return true. The listener gets 0 on the main thread right after initializeSdk is
     * requested, without waiting for onSdkInitialized, so success does not mean the SDK has
     * finished starting.
     */
    public boolean initSDK(Context cxt, String className, Hashtable<String, String> info, Object adsAdapter, final ILoginCallback listener){
        if( adsAdapter instanceof InterfaceAds){
            mAdsAdapter = (InterfaceAds)adsAdapter;
        }
        if (isInited) {
            return isInited;
        }
        // The flag is set before the asynchronous work, so a repeated call during startup returns
        // at once instead of initializing twice.
        isInited = true;
        mContext = cxt;
        mClassName = className;
        mPluginId = PluginWrapper.getSuportPluginId(mClassName);
        mPluginName = PluginWrapper.getSuportPluginname(mClassName);
        setActivityCallback();

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The mediation provider is set before initializeSdk is called, so the SDK starts
                // in MAX mode.
                AppLovinSdk.getInstance(mContext).setMediationProvider("max");
                AppLovinSdk.initializeSdk(mContext, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                        Log.i(LOG_TAG, "Country Code：" + configuration.getCountryCode());
                        // AppLovin SDK is initialized
                        if ( configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES )
                        {
                            // Show user consent dialog
                            LogD("Show user consent dialog" );
                            // Only the APPLIES state shows the overlay; the other two states just
                            // log.
                            showPrivacy();
                        }
                        else if ( configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY )
                        {
                            // No need to show consent dialog, proceed with initialization
                            LogD("No need to show consent dialog, proceed with initialization");
                        }
                        else
                        {
                            // Consent dialog state is unknown
                            LogD("Consent dialog state is unknown");
                        }
                    }
                });
                listener.onSuccessed(0, "");
            }
        });
        return isInited;
    }

    public String getPluginId(){
       return mPluginId;
    }
    public String getUserID() { return sUid;}

    public String getPluginName(){
        return mPluginName;
    }

    public boolean isLogined(){
       return isLogined;
    }

    public boolean isInited(){
        return isInited;
    }

    public String getUserIDWithPrefix() {
        LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
        return getUserIDPrefix() + getUserID();
    }

    public String getUserIDPrefix() {
        LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
        return userIDPrefix;
    }

    public String getLoginUserType() {
        LogD("getLoginUserType() invoked! return: " + userType);
        return userType;
    }

    /**
     * Registers with PluginWrapper a lifecycle callback whose handlers all do nothing here.
     */
    public void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onRestart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onSaveInstanceState(Bundle outState) {

            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself available; returns false
     * when there is none or when the lookup throws.
     */
    public boolean networkReachable(Context context) {
        try{
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if(null == info)
                return false;
            return info.isAvailable();
        }catch(Exception e){
            Log.e("getActiveNetworkInfo",e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    //-----------------------------------------------日志----------------------------------------------

    public void LogE(String msg, Exception e) {
        // Uses the three-argument form only when an exception is given, so a null exception logs
        // the bare message.
        if (e==null) {
            Log.e(LOG_TAG, msg);
        }else{
            Log.e(LOG_TAG, msg, e);
        }
    }

    /**
     * Falls back to LogE with the caught exception if debug logging throws.
     */
    public void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        }catch(Exception e){
            LogE(msg, e);
        }
    }


    //----------------------------------------------广告-----------------------------------------------

    public void showPrivacy()
    {
        // Adds a consent overlay to the Activity's content view until the user accepts. The
        // preference flag is written only by the accept button, so leaving without accepting shows
        // the overlay again the next time this runs.
        Log.i(LOG_TAG, "Privacy");

        // Requires mContext to be an Activity, because its window and preferences are used below.
        Activity mActivity = (Activity)mContext;
        sp = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The default of false means a fresh install shows the overlay.
        boolean privacyDialogShown = sp.getBoolean("privacy_dialog_shown", false);
        if(privacyDialogShown == true){
            return;
        }

        final ViewGroup contentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        final LayoutInflater inflater = LayoutInflater.from(mActivity);

        try {
            // Inflated with attachToRoot false and then added explicitly, so the accept handler
            // can later remove this same view object.
            final View view = inflater.inflate(R.layout.applovin_privacy, contentView, false);
            contentView.addView(view);

            Button privacy_accept = view.findViewById(R.id.privacy_accept);
            TextView privacy_policy = view.findViewById(R.id.privacy_policy);
            TextView privacy_term = view.findViewById(R.id.privacy_term);

            privacy_policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap inflates a fresh page overlay above the consent view; its back
                    // button removes only that overlay.
                    View root_view = inflater.inflate(R.layout.webview_privacy, contentView, false);
                    Button btn = root_view.findViewById(R.id.back_btn);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contentView.removeView(root_view);
                        }
                    });

                    WebView webview = root_view.findViewById(R.id.webview_privacy);
                    webview.loadUrl(mActivity.getResources().getString(R.string.url_privacy_policy));

                    // Every navigation inside the page is cancelled and the policy page is
                    // reloaded, which keeps the overlay on that one document.
                    webview.setWebViewClient(new WebViewClient() {
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                            view.loadUrl(mActivity.getResources().getString(R.string.url_privacy_policy));
                            return true;
                        }
                    });
                    contentView.addView(root_view);
                }
            });

            // Follows the same overlay pattern as the policy link but loads the terms-of-service
            // string.
            privacy_term.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View root_view = inflater.inflate(R.layout.webview_privacy, contentView, false);
                    Button btn = root_view.findViewById(R.id.back_btn);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contentView.removeView(root_view);
                        }
                    });

                    WebView webview = root_view.findViewById(R.id.webview_privacy);
                    webview.loadUrl(mActivity.getResources().getString(R.string.url_term_of_service));
                    webview.setWebViewClient(new WebViewClient(){
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                            view.loadUrl(mActivity.getResources().getString(R.string.url_term_of_service));
                            return true;
                        }
                    });
                    contentView.addView(root_view);
                }
            });

            privacy_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is recorded with AppLovin first. The flag is then persisted with
                    // apply, which writes asynchronously, and the overlay is removed.
                    AppLovinPrivacySettings.setHasUserConsent( true , mActivity);
                    editor.putBoolean("privacy_dialog_shown", true);
                    editor.apply();
                    contentView.removeView(view);
                }
            });

        } catch (Exception e) {
            // A failure while inflating or wiring the views, such as a missing view id, is only
            // printed; views already added stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Builds the rewarded ad for the unit id stored under the developer-info key applovin_reward,
     * attaches the listeners and starts the first load. The captured info string must be a JSON
     * object, because onAdHidden adds creativeId and customData to it for the success report.
     */
    public void createReward(final String info){

        Hashtable<String, String> map = Wrapper.getDeveloperInfo();
        String rewardId = map.get("applovin_reward");
        LogD("APPLOVIN_REWARD: " + rewardId);

        // A missing developer-info entry becomes an empty unit id instead of null.
        rewardedAd = MaxRewardedAd.getInstance( rewardId == null ? "" : rewardId , (Activity)mContext );
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {
                Log.i(LOG_TAG, "onRewardedVideoStarted ====");
                DataHandle.traceApplovinAds(ad.getFormat().getDisplayName(), ad.getNetworkName(), "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {
                Log.i(LOG_TAG, "onRewardedVideoCompleted ====");
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                Log.i(LOG_TAG, "onUserRewarded ====");
                adRewarded = true;
                DataHandle.traceApplovinAds(ad.getFormat().getDisplayName(), ad.getNetworkName(), "onUserRewarded");
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                Log.i(LOG_TAG, "onAdLoaded ====");
                // Kept for showReward and for the success payload.
                creativeId = ad.getCreativeId();
                JSONObject isAdCapped = new JSONObject();
                try {
                    isAdCapped.put("code", 0);
                    isAdCapped.put("data", "false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Tells the game that an ad is available by reporting isAdCapped with data
                // "false".
                RSDKAds.onCustomFunctionCallBack(getPluginId() + "isAdCapped", isAdCapped.toString());
                //广告加载成功
                // Reset retry attempt
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e(LOG_TAG, "Retry: " + retryAttempt + " onAdLoadFailed\n adUnitId: " + adUnitId + " | errorCode: " + error.getCode() + " | errorMsg: " + error.getMessage() +
                        "\nerrorFailureInfo: " + error.getAdLoadFailureInfo() );
                // The delay doubles with each failure and is capped at 2^6 seconds. For example,
                // attempt 1 waits 2 s, attempt 2 waits 4 s, and attempt 6 or later waits 64 s
                // (64000 ms).
                retryAttempt ++;
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
                // The no-argument Handler binds to the Looper of the calling thread, so this
                // callback must arrive on a thread that has one.
                new Handler().postDelayed( new Runnable() {
                                              @Override
                                              public void run() {
                                                    rewardedAd.loadAd();
                                               }
                                            }, delayMillis );
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                Log.i(LOG_TAG, "onAdDisplayed");
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                Log.i(LOG_TAG, "onAdHidden");
                // Rewarded ad is hidden.
                Log.i(LOG_TAG, "onAdHidden ad.getCreativeId() ====" + ad.getCreativeId());
                // Success path, built on the main thread: code 0 and data equal to the
                // createReward info object plus creativeId and customData; the shared fields are
                // then cleared for the next show. Example: info {"a":1} yields data
                // {"a":1,"creativeId":…,"customData":…}.
                final JSONObject send = new JSONObject();
                if( adRewarded ) {
                    PluginWrapper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                send.put("code", 0);
                                // If info is not a JSON object this throws, the catch below
                                // suppresses the report, and adRewarded and the other fields keep
                                // their values.
                                JSONObject obj = new JSONObject(info);
                                obj.put("creativeId", creativeId);
                                obj.put("customData", customData);
                                send.put("data", obj);
                                RSDKAds.onCustomFunctionCallBack(getPluginId() + "showAd", send.toString());
                                adRewarded = false;
                                creativeId = "";
                                customData = "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Closed without a reward: the shared fields are cleared and code -1 with an
                    // errorMessage is sent directly on the callback thread.
                    Log.i(LOG_TAG, "onAdHidden adReward is false");
                    creativeId = "";
                    customData = "";
                    try {
                        send.put("code", -1);
                        JSONObject errorData = new JSONObject();
                        errorData.put("errorMessage", "adRewarded is false");
                        send.put("data", errorData);
                        RSDKAds.onCustomFunctionCallBack(getPluginId() + "showAd", send.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Loads the next ad, so a later show finds one ready.
                rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                Log.i(LOG_TAG, "onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                Log.e(LOG_TAG, "onAdDisplayFailed | errorCode: " + error.getCode());
                // Rewarded ad failed to display; report it and load the next ad.
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure report, posted to the UI thread, with the SDK error code and an
                        // empty message.
                        JSONObject callFailed = new JSONObject();
                        try {
                            creativeId = "";
                            customData = "";
                            callFailed.put("code", -1);
                            JSONObject json = new JSONObject();
                            json.put("errorCode", error.getCode());
                            json.put("errorMessage", "");
                            callFailed.put("data", json);
                            RSDKAds.onCustomFunctionCallBack(getPluginId() + "showAd", callFailed.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Reloads straight away so another ad can become ready; this runs on the callback
                // thread, not after the posted report.
                rewardedAd.loadAd();
            }
        });
        // Forwards each paid impression to Adjust as applovin_max_sdk revenue in USD, with
        // network, unit and placement. Any exception is caught, so tracking problems never
        // propagate into the ad flow.
        rewardedAd.setRevenueListener( new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(final MaxAd ad)
            {
                try {
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adRevenue.setRevenue(ad.getRevenue(), "USD");
                    adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Log.d(LOG_TAG, "onAdRevenuePaid: trackAdRevenue start");
                    Adjust.trackAdRevenue(adRevenue);
                    Log.d(LOG_TAG, "onAdRevenuePaid: trackAdRevenue end");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // First load; later loads come from the failure retry, the close and the display-failure
        // path.
        rewardedAd.loadAd();
    }

    /**
     * Expects info as JSON holding gameUserId, customData and rewardAmount; optString turns
     * missing keys into empty strings, and rewardAmount is only logged. The user id is set on the
     * SDK before the ad is shown. When no ad is ready, it reports code -1 with errorCode -999 at
     * once instead of waiting for a load.
     */
    public void showReward(String info) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String gameUserId = jsonObject.optString("gameUserId");
        setUserId(gameUserId);
        // Stored in the shared field so onAdHidden can echo it back.
        customData = jsonObject.optString("customData");
        String rewardAmount = jsonObject.optString("rewardAmount");
        Log.d(LOG_TAG, "showReward: customData: " + customData);
        Log.d(LOG_TAG, "showReward: rewardAmount: " + rewardAmount);
        Log.d(LOG_TAG, "showReward: creativeId: " + creativeId);
        if (rewardedAd.isReady()) {
            Log.d(LOG_TAG, "showReward: reward is ready" + creativeId);
            rewardedAd.showAd(customData, creativeId);
        } else {
            Log.d(LOG_TAG, "showReward: reward is not ready" + creativeId);
            JSONObject callFailed = new JSONObject();
            try {
                callFailed.put("code", -1);
                JSONObject json = new JSONObject();
                json.put("errorCode", -999);
                json.put("errorMessage", "reward is not ready");
                callFailed.put("data", json);
                RSDKAds.onCustomFunctionCallBack(getPluginId() + "showAd", callFailed.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkInterval() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTimeMillis < 2000) {
            lastTimeMillis = currentTimeMillis;
            return true;
        } else {
            lastTimeMillis = currentTimeMillis;
            return false;
        }
    }

    /**
     * Needs mContext from initSDK; forwards the id to AppLovin as its user identifier.
     */
    public void setUserId(String userId) {
        LogD("GAME_USER_ID: " + userId);
        AppLovinSdk.getInstance(mContext).setUserIdentifier(userId);
    }


    //get plugin version code
    public String getPluginVersion(){
        return PLUGIN_VERSION;
    }

    public String getSDKVersion(){
        return SDK_VERSION;
    }


}
