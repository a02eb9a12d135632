/*
 * Forwards game analytics events to Firebase Analytics and turns some of them into Firebase's
 * standard events. The constructor reads developer settings from Wrapper, gets the shared
 * FirebaseAnalytics instance and builds a map of prediction keys, all off. It then starts an
 * asynchronous Remote Config fetch whose listener switches on the keys that Remote Config sets
 * true. logEvent dispatches on the event name, using dealFireBaseAnalytics to choose between a
 * configured name and the standard one; login also emits one event per enabled prediction key. The
 * other interface methods do nothing or return constants.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @function:  firebase analytics sdk wrapper 
 * 
 */

public class AnalyticsFirebase implements InterfaceAnalytics {
	/* Constants */
	private static final String LOG_TAG = "AnalyticsFirebase";

	/* Class Variables */
	private static FirebaseAnalytics mFirebaseAnalytics;/** firebase analytics **/
	/**
	 * Must be an Activity: the constructor casts it to attach the Remote Config listener, and any
	 * other Context makes the cast throw into the constructor's catch after analytics is already
	 * set up.
	 */
	private Context context;/** calling activity context **/

	/**
	 * A null or empty value from developer info makes dealFireBaseAnalytics fall back to the
	 * standard Firebase event; the same holds for the four names below.
	 */
	private String mFirebaseRegistrationEventName = "";/** firebase event name **/
	private String mFirebaseLoginEnventName = "";/** firebase event name **/
	private String mFirebasePayEventName = "";/** firebase event name **/
	private String mFirebaseLevelUpEventName = "";/** firebase event name **/
	private String mFirebaseTutorialCompleteEventName = "";/** firebase event name **/
	/**
	 * JSON object mapping incoming custom event names to the names actually logged, parsed on
	 * every custom event but only when customerEventNameMapSwith is true.
	 */
	private String mFirebaseCustomerEventNameJSON = "";/** firebase event name JSON**/
	/**
	 * Set with Boolean.parseBoolean, so a missing setting or any text other than a
	 * case-insensitive "true" leaves it false.
	 */
	private Boolean customerEventNameMapSwith = false;/** firebase event name MapSwith**/

	/**
	 * Comma-separated key list, e.g. "a, b" gives keys "a" and "b"; if developer info has no entry
	 * this is null, the split throws, and mKeyMap stays null.
	 */
	private String mFirebasePredictionRemoteConfigKeys = "";/** PREDICTION REMOTE CONFIG KEYS**/
	private static FirebaseRemoteConfig mFirebaseRemoteConfig;/** firebase remote config**/
	/**
	 * Maps each prediction key to whether its event is sent on login; only the Remote Config
	 * listener changes values from false.
	 */
	private Hashtable<String, Boolean> mKeyMap;/** list of RemoteConfig KeyMap**/

	/**
	 * 
	 * @brief : constructor
	 * @param context
	 */
	public AnalyticsFirebase(Context context) {
		Log.d(LOG_TAG, "AnalyticsFirebase() invoked!");
		this.context = context;
		// configDeveloperInfo must run first because it fills the key list that the map is built
		// from.
		try {

			// (1) config developer's info
			configDeveloperInfo(Wrapper.getDeveloperInfo());

			// (2) init firebase sdk
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

			// (3) prediction keys from remote config, all disabled until fetched
			String[] predictionKeys = mFirebasePredictionRemoteConfigKeys.split(",");

			mKeyMap = new Hashtable<String, Boolean>();
			for (String key : predictionKeys) {
				// Trimming lets "a, b" match the remote key "b" rather than " b".
				mKeyMap.put(key.trim(), false);
			}
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
					.build();
			// Default settings are applied as-is before fetching.
			mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

			// Runs asynchronously, so login events that arrive before completion send no
			// prediction events; tying the listener to the Activity removes it when that Activity
			// stops.
			mFirebaseRemoteConfig.fetchAndActivate()
					.addOnCompleteListener((Activity) context, new OnCompleteListener<Boolean>() {
						@Override
						public void onComplete(@NonNull Task<Boolean> task) {
							if (task.isSuccessful()) {
								Boolean updated = task.getResult();
								Log.d(LOG_TAG, "Config params updated: " + updated);
							} else {
								// The loop below still runs after a failed fetch, using whatever
								// values getAll reports as active.
								Log.e(LOG_TAG, "Fetch failed");
							}

							// enable the prediction keys that remote config turns on
							Map<String,FirebaseRemoteConfigValue> remoteConfigMap = mFirebaseRemoteConfig.getAll();
							for (String key : remoteConfigMap.keySet()) {
								if(mKeyMap.containsKey(key)){
									FirebaseRemoteConfigValue rc = remoteConfigMap.get(key);
									// Only keys already in mKeyMap are updated, so Remote Config
									// cannot add new prediction events.
									mKeyMap.put(key, rc.asBoolean());
									Log.i(LOG_TAG, "Entry of RemoteConfig: {" + key + " : " + rc.asString() + "}");
								}else{
									Log.w(LOG_TAG, "Entry lack of this key: {" + key + "}" + "and will not trace.");
								}

							}
						}
					});

		} catch (Exception e) {// init fail
			Log.e(LOG_TAG, "mFirebaseAnalytics init fail");
		}
	}

	/**
	 * @brief : call the getDeveloperInfo of wapper to config developer info
	 * @param info : developer info
	 */
	private void configDeveloperInfo(Hashtable<String, String> info) {
		Log.i(LOG_TAG, "configDeveloperInfo" + info);
		// Settings are copied once at construction; later changes in developer info are not seen.
		customerEventNameMapSwith = Boolean.parseBoolean(info.get("firebaseCustomerEventNameMapSwith"));
		mFirebaseRegistrationEventName = info.get("firebaseRegistrationEventName");
		mFirebaseLoginEnventName = info.get("firebaseLoginEnventName");
		mFirebasePayEventName = info.get("firebasePayEventName");
		mFirebaseLevelUpEventName = info.get("firebaseLevelUpEventName");
		mFirebaseTutorialCompleteEventName = info.get("firebaseTutorialCompleteEventName");
		mFirebaseCustomerEventNameJSON = info.get("firebaseCustomerEventNameJSON");
		mFirebasePredictionRemoteConfigKeys = info.get("firebasePredictionRemoteConfigKeys");

	}

	@Override
	public void setSessionContinueMillis(int sessionSecond) {
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnableCaptureUncaughtException) {
	}

	@Override
	public void startSession() {
	}

	@Override
	public void stopSession() {
	}

	@Override
	public void setDebugMode(boolean isDebug) {

	}

	@Override
	public String getSDKVersion() {
		// Fixed string reported as the SDK version, not read from the SDK.
		return "17.3.4";
	}

	@Override
	public void logEvent(String name) {

	}

	@Override
	public void logEvent(String name, Hashtable<String, String> params) {
		Log.d(LOG_TAG, "logEvent(String, Hashtable) invoked!");
		Log.d(LOG_TAG, "eventId = " + name);
		Log.d(LOG_TAG, "events = " + params);
		// Static and shared by all instances, so it may be non-null here even if this instance's
		// init failed.
		if (mFirebaseAnalytics == null) {
			Log.e(LOG_TAG, "mFirebaseAnalytics == null");
			return;
		}

		// Only the six names below are handled; any other name is ignored without logging.
		if (name.equals("completed_login")) {

			Bundle loginparams = new Bundle();
			// Incoming keys are renamed, game_user_id to gameUserId and server_id to serverId; a
			// missing entry stores null.
			loginparams.putString("gameUserId", params.get("game_user_id"));
			loginparams.putString("serverId", params.get("server_id"));

			// send login event
			dealFireBaseAnalytics(loginparams, mFirebaseLoginEnventName, FirebaseAnalytics.Event.LOGIN);

			/* send prediction events enabled by remote config */
			if(mKeyMap != null){
				// Each enabled key is logged in lower case with the login bundle, e.g. remote key
				// "Churn_Risk" set true logs event "churn_risk".
				for(String key : mKeyMap.keySet()){
					// Unboxing is safe because every map value was put as false or a remote
					// boolean.
					if(mKeyMap.get(key)){
						Log.d(LOG_TAG, "Prediction Event: " + key.toLowerCase());
						mFirebaseAnalytics.logEvent(key.toLowerCase(),loginparams);
					}
				}
			}

			Log.d(LOG_TAG, "====== fbase completeAnalytics ====== ");

		} else if (name.equals("user_update")) {
			Bundle levelparams = new Bundle();
			levelparams.putString("gameUserId", params.get("game_user_id"));
			levelparams.putString("serverId", params.get("server_id"));

			// send level up event
			dealFireBaseAnalytics(levelparams, mFirebaseLevelUpEventName, FirebaseAnalytics.Event.LEVEL_UP);

			Log.d(LOG_TAG, "====== fbase completeAnalytics ====== ");

		} else if (name.equals("completed_tutorial")) {
			Bundle tutorialparams = new Bundle();
			tutorialparams.putString("gameUserId", params.get("game_user_id"));
			tutorialparams.putString("serverId", params.get("server_id"));

			// send tutorial complete event
			dealFireBaseAnalytics(tutorialparams, mFirebaseTutorialCompleteEventName,
					FirebaseAnalytics.Event.TUTORIAL_COMPLETE);

			Log.d(LOG_TAG, "====== fbase completeAnalytics ====== ");

		} else if (name.equals("completed_pay")) {
			// params must hold a numeric price: a missing value or non-numeric text throws here
			// and nothing is logged for this purchase.
			double price = Double.parseDouble(params.get("price"));

			Bundle payparams = new Bundle();
			payparams.putString("gameUserId", params.get("game_user_id"));
			payparams.putString("serverId", params.get("server_id"));
			payparams.putString("itemid", params.get("content_id"));
			payparams.putString("currency", params.get("currency"));
			payparams.putDouble("price", price);

			// send purchase event
			dealFireBaseAnalytics(payparams, mFirebasePayEventName, FirebaseAnalytics.Event.PURCHASE);

			Log.d(LOG_TAG, "====== fbase purchaseAnalytics ====== ");

		} else if (name.equals("completed_registration")) {
			Bundle registerparams = new Bundle();
			registerparams.putString("gameUserId", params.get("game_user_id"));
			registerparams.putString("serverId", params.get("server_id"));

			// send sign up event
			dealFireBaseAnalytics(registerparams, mFirebaseRegistrationEventName, FirebaseAnalytics.Event.SIGN_UP);

			Log.d(LOG_TAG, "====== fbase registerAnalytics ====== ");
		} else if ("custom".equals(name)) {
			Log.d(LOG_TAG, "EVENT_NAME_CUSTOM start! custom analytics invoke!");
			String customEvent = params.get("custom_event_name");
			String otherPara = params.get("other");

			// With the map on, the custom name is replaced by its JSON entry for both the event
			// and the bundle key, e.g. {"boss":"boss_kill"} with other "5" logs boss_kill with
			// boss_kill="5"; a name absent from the JSON throws JSONException and no event is
			// sent.
			if(customerEventNameMapSwith) {
				try {
					JSONObject jsonObject = new JSONObject(mFirebaseCustomerEventNameJSON);
					Bundle custompraram = new Bundle();
					custompraram.putString(jsonObject.getString(customEvent), otherPara);
					// send custom event
					mFirebaseAnalytics.logEvent(jsonObject.getString(customEvent), custompraram);
					Log.d(LOG_TAG, "origin customEvent is : " + customEvent);
					Log.d(LOG_TAG, "final customEvent is : " + jsonObject.getString(customEvent));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Without the map the caller's name is used directly as both event name and
				// parameter key.
				Bundle custompraram = new Bundle();
				custompraram.putString(customEvent, otherPara);
				Log.d(LOG_TAG, "customEvent is : " + customEvent);
				// send custom event
				mFirebaseAnalytics.logEvent(customEvent, custompraram);
			}
		}

	}

	/**
	 * deal the situation of firebase event ID  has not been assigned
	 */
	public void dealFireBaseAnalytics(Bundle params,String selfDefineEventName, String fireBaseEventName){
		Log.d(LOG_TAG,"selfDefineEventName : " + selfDefineEventName);
		Log.d(LOG_TAG,"fireBaseEvent : " + fireBaseEventName);

		// A configured name wins over the standard Firebase event only when it is non-null and
		// non-empty.
		if((selfDefineEventName == null) || selfDefineEventName.isEmpty()){
			Log.d(LOG_TAG,"do fireBaseEvent");
			mFirebaseAnalytics.logEvent(fireBaseEventName, params);
		}else{
			Log.d(LOG_TAG,"do selfDefineEvent");
			mFirebaseAnalytics.logEvent(selfDefineEventName, params);
		}

	}

	@Override
	public void logError(String errorId, String message) {

	}

	@Override
	public void logTimedEventBegin(String name) {

	}

	@Override
	public void logTimedEventEnd(String name) {

	}

	@Override
	public String getPluginId() {
		// Fixed identifier this plugin reports through the interface.
		return "700021";
	}

	@Override
	public String getPluginVersion() {
		return "1";
	}
}
