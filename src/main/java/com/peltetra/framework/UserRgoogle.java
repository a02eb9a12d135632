/*
 * Connects a game-facing user plugin to a login SDK wrapper and runs a consent flow that reports
 * to Firebase Analytics and Adjust. The constructor builds a shared login callback, schedules SDK
 * initialization on the main thread, then starts the consent check. Login, account-switch and
 * new-user calls pass that callback, so their results reach UserWrapper.onActionResult through
 * actionResult. Bind, unbind, deep-link, Facebook-token and GDPR queries answer through
 * RSDKUser.onCustomFunctionCallBack, keyed by plugin id plus the method name. Consent objects are
 * static, so every instance shares them, and the deep-link and consent methods cast the context to
 * Activity.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.facebook.AccessToken;
import com.facebook.bolts.AppLinks;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.rjoy.android.core.ApiCenter;
import com.rjoy.android.core.ApiUser;
import com.rjoy.android.core.RGoogleApi;
import com.peltetra.framework.java.RSDKUser;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InterfaceUser and passes itself as mAdapter, so results reported through UserWrapper
 * name this object as their source.
 */
public class UserRgoogle implements InterfaceUser{
	private Context mContext;
	private InterfaceUser mAdapter;
	/**
	 * Shared by login, loginFB, switchSocialAccount and switchNewUser, so each of their results is
	 * routed through actionResult with the SDK's code unchanged.
	 */
	private ILoginCallback loginCallback;
	private static final String LOG_TAG = "UserRgoogle";

	/**
	 * Static fields are shared by all instances; each constructor call fetches Firebase Analytics
	 * again and replaces the sharing object, so later instances overwrite what earlier ones set.
	 */
	private static FirebaseAnalytics mFirebaseAnalytics;
	private static ConsentInformation mConsentInformation;
	private static ConsentForm mConsentForm;
	/**
	 * A single object that presentForm and its listeners keep adding granular options to before
	 * each trackThirdPartySharing report.
	 */
	private static AdjustThirdPartySharing adjustThirdPartySharing;
	

	public UserRgoogle(Context context) {
		this.mContext = context;
		this.mAdapter = this;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.mContext);
		//登录回调
		loginCallback = new ILoginCallback() {
			@Override
			public void onFailed(int code, String message) {
				actionResult(code, message);
			}

			@Override
			public void onSuccessed(int code, String message) {
				actionResult(code, message);
			}
		};

		//客户端应用初始化设置
		configDeveloperInfo(Wrapper.getDeveloperInfo());

		// Must exist before presentForm, which adds options to it straight away.
		adjustThirdPartySharing = new AdjustThirdPartySharing(null);
		presentForm();
	}
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return RgoogleWrapper.getInstance().getPluginId();
	}

	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return RgoogleWrapper.getInstance().getPluginVersion();
	}

	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return RgoogleWrapper.getInstance().getSDKVersion();
	}

	public String getUserID() {
		LogD("getUserID() invoked!");
		return RgoogleWrapper.getInstance().getUserID();
	}

	public boolean isLogined() {
		LogD("isLogined() invoked!");
		return RgoogleWrapper.getInstance().isLogined();
	}
	
	/**
	 * Matches by name against every public method, including inherited ones such as toString, and
	 * ignores parameters. For example, "bindSocialAccount" gives true and "BindSocialAccount"
	 * gives false, because equals is case sensitive.
	 */
	public boolean isSupportFunction(String funcName) {
		LogD("isSupportFunction(" + funcName + ") invoked!");
		Method[] methods = UserRgoogle.class.getMethods();
		boolean bExist = false;
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(funcName)) {
				bExist = true;
				break;
			}
		}
		return bExist;
	}

	public void login() {
		if(!RgoogleWrapper.getInstance().isInited()){
			// Reports code 5 and stops without contacting the SDK, so the game learns why login
			// did nothing.
			actionResult(5,"not inited");
			return;
		}
		LogD("login() invoked!");
		RgoogleWrapper.getInstance().userLogin(loginCallback);
	}

	public void accountSwitch() {
	}

	public void bindAccount(String jsonStr) {

	}

	public String getLoginUserType() {
		return RgoogleWrapper.getInstance().getLoginUserType();
	}

	public String getUserIDPrefix() {
		return RgoogleWrapper.getInstance().getUserIDPrefix();
	}

	public String getUserIDWithPrefix() {
		return RgoogleWrapper.getInstance().getUserIDWithPrefix();
	}

	public void setGameUserInfo(final GameUserInfo gameUserInfo) {

	}

	/**
	 * Whatever code the SDK passes, the init callback reports 1 on failure and 0 on success. A
	 * false return from initSDK is also reported as 1 with the message "initSDK false".
	 */
	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
		LogD("configDeveloper(" + curCPInfo.toString() + ")invoked!");

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ILoginCallback callback = new ILoginCallback() {
					@Override
					public void onFailed(int i, String s) {
						actionResult(1, s);
					}

					@Override
					public void onSuccessed(int i, String s) {
						actionResult(0, s);
					}
				};
				
				if (!RgoogleWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, callback)) {
					actionResult(1, "initSDK false");
				}
			}
		});
	}

	public void setDebugMode(boolean debug) {
		
	}

	/**
	 * Every login and init result passes through here, with mAdapter as the reporting object.
	 */
	public void actionResult(int i, String s) {
		LogD("actionResult( " + i + ", " + s + ") invoked!");
		UserWrapper.onActionResult(mAdapter, i, s);
	}

	public void LogE(String msg, Exception e) {
		if (e == null) {
			Log.e(LOG_TAG, msg);
		} else {
			Log.e(LOG_TAG, msg, e);
		}
	}

	/**
	 * Any exception thrown while logging is caught and sent to LogE, so a debug log line cannot
	 * break the caller.
	 */
	public void LogD(String msg) {
		try {
			Log.d(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	public void logout() {
		accountSwitch();
	}

	// ==========绑定社交账号
	public void bindSocialAccount(String param) {
		// Listener results are posted to the main thread before the game is told. On success the
		// prefixed id is built by concatenation, so prefix "P" and id 42 give userId "P42". If
		// building the JSON throws, the error is only printed and no callback is sent.
		RGoogleApi.getInstance().bindSocialAccount(param, new ApiCenter.BindListener() {
			@Override
			public void onSuccess(final ApiUser user) {
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("userId", RgoogleWrapper.getInstance().userIDPrefix+user.id);
							jsonObject.put("prefix", RgoogleWrapper.getInstance().userIDPrefix);
							// Here params is a nested JSON object; unbind sends its params as a
							// string instead.
							jsonObject.put("bind_list", new JSONArray(user.bindList));

							JSONObject result = new JSONObject();
							result.put("code", "0");
							result.put("params", jsonObject);
							RSDKUser.onCustomFunctionCallBack(getPluginId() + "bindSocialAccount", result.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onCancel(final String code, final String params) {
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							// On cancel, the SDK's code is passed through as the code field, unlike
							// onFail, which always sends "-1".
							jsonObject.put("code", code);
							jsonObject.put("params", params);

							RSDKUser.onCustomFunctionCallBack(getPluginId() + "bindSocialAccount", jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFail(final String message) {
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							// Failure sends the fixed code "-1" and puts the text under "message",
							// while unbind's failure uses "params".
							jsonObject.put("code", "-1");
							jsonObject.put("message", message);

							RSDKUser.onCustomFunctionCallBack(getPluginId() + "bindSocialAccount", jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Uses the shared login callback, so the switched account is reported like a normal login.
	 */
	public void switchSocialAccount(String param) {
		RgoogleWrapper.getInstance().switchSocialAccount(param,loginCallback);
	}

	public void loginFB(){
		RgoogleWrapper.getInstance().loginFB(loginCallback);

	}
	
	public void unbindSocialAccount(String param) {
		// Differs from bind: bind_list is nested under customData, and params holds the JSON as an
		// escaped string rather than an object.
		RGoogleApi.getInstance().unbindSocialAccount(param, new ApiCenter.UnbindListener() {
			@Override
			public void onSuccess(final ApiUser user) {
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("userId", RgoogleWrapper.getInstance().userIDPrefix+user.id);
							jsonObject.put("prefix", RgoogleWrapper.getInstance().userIDPrefix);

							JSONObject customData = new JSONObject();
							customData.put("bind_list", new JSONArray(user.bindList));
							jsonObject.put("customData", customData);

							JSONObject result = new JSONObject();
							result.put("code", "0");
							result.put("params", jsonObject.toString());
							RSDKUser.onCustomFunctionCallBack(getPluginId() + "unbindSocialAccount", result.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFail(final String s) {
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("code", "-1");
							jsonObject.put("params", s);
							RSDKUser.onCustomFunctionCallBack(getPluginId() + "unbindSocialAccount", jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	public void switchNewUser(){
		Log.d(LOG_TAG,"createNewUser invoke!");
		RgoogleWrapper.getInstance().switchNewUser(loginCallback);
	}
	/**
	 * Answers "false" when an unexpired Facebook token exists and "true" when the token is missing
	 * or expired. It runs on the main thread.
	 */
	public void isNullFBToken(){
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken != null && !accessToken.isExpired()) {
					// 用户已登录
					RSDKUser.onCustomFunctionCallBack(getPluginId() + "isNullFBToken", "false");
				} else {
					// 用户未登录或登录状态已失效
					RSDKUser.onCustomFunctionCallBack(getPluginId() + "isNullFBToken", "true");
				}
			}
		});

	}

	//============== 判断是否为正式账号
	public void isRegularUser(){
		String userId = ApiCenter.getInstance().getData("user_id");
		String loginToken = ApiCenter.getInstance().getData("login_token");
		// Counts as regular unless both values are empty. For example, an empty user_id with
		// login_token "abc" gives true.
		boolean isRegular = !(userId.isEmpty() && loginToken.isEmpty());
		RSDKUser.onCustomFunctionCallBack(getPluginId() + "isRegularUser", String.valueOf(isRegular));
	}

	//============= 处理深度链接
	public void getDeepLinkData() {
		Log.w(LOG_TAG, "getDeepLinkData: IN");
		try {
			Intent intent = ((Activity) mContext).getIntent();
			String dataString = intent.getDataString();
			Bundle appLinkData = AppLinks.getAppLinkData(intent);
			if (dataString != null && dataString.contains("reward")) {
				Log.w(LOG_TAG, "*** getDeepLinkData *** : 1");
				callbackToGame(dataString);
			} else if (appLinkData != null) {
				// The "" default means a missing key takes the empty-message branch instead of
				// failing on contains.
				String targetUrl = appLinkData.getString("target_url", "");
				if (targetUrl.contains("request_ids")) {
					Log.w(LOG_TAG, "*** getDeepLinkData *** : 2");
					callbackToGame(targetUrl);
				} else {
					Log.w(LOG_TAG, "*** getDeepLinkData *** : 3");
					callbackToGame("");
				}
			} else {
				Log.d(LOG_TAG, " *** getDeepLinkData *** : 4 & 5");
				callbackToGame("");
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
		}
	}

	/**
	 * Here code is the number 0, while the other callbacks send the string "0". If put fails, the
	 * error is printed and the partly filled object is still sent.
	 */
	private void callbackToGame(String msg) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", 0);
			jsonObject.put("params", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(LOG_TAG, "callbackToGame: isRealDeepLink");
		((Activity) mContext).getIntent().setData(null);
		((Activity) mContext).getIntent().setFlags(0);

		RSDKUser.onCustomFunctionCallBack(getPluginId() + "getDeepLinkData", jsonObject.toString());
	}
	
	/**
	 * The GDPR_TEST and TestDeviceHashedId manifest meta-data switch on debug settings. If reading
	 * them throws, for example when there is no meta-data bundle, testSwitch stays false.
	 */
	public void presentForm(){
		LogD("~ UMP presentForm ~");
		Boolean testSwitch = false;
		String testDeviceHashedId = "";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			testSwitch = appInfo.metaData.getBoolean("GDPR_TEST", false);
			testDeviceHashedId = appInfo.metaData.getString("TestDeviceHashedId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(LOG_TAG, "presentForm  testSwitch = " + testSwitch);
		Log.d(LOG_TAG, "presentForm  testDeviceHashedId = " + testDeviceHashedId);
		ConsentRequestParameters params = null;
		// In test mode the listed hashed device is treated as being in the EEA, so the consent
		// path can be tried from anywhere.
		if (testSwitch) {
			ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(mContext)
					.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
					.addTestDeviceHashedId(testDeviceHashedId)
					.build();

			params = new ConsentRequestParameters.Builder()
					.setTagForUnderAgeOfConsent(false)
					.setConsentDebugSettings(debugSettings)
					.build();
		} else {
			params = new ConsentRequestParameters.Builder()
					.setTagForUnderAgeOfConsent(false)
					.build();
		}
		// Fetched lazily and kept for isSupportGDPR and presentAdForm.
		if (mConsentInformation == null) {
			mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
		}
		Log.e(LOG_TAG, "mConsentInformation.getConsentStatus()== " + mConsentInformation.getConsentStatus());
		// Reads the status before requestConsentInfoUpdate runs, so this branch uses whatever
		// status is already stored. Any value other than NOT_REQUIRED takes the EEA branch.
		if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
			//不属于欧盟地区
			adjustThirdPartySharing.addGranularOption(
					"google_dma", "eea", "0");
			adjustThirdPartySharing.addGranularOption(
					"google_dma", "ad_personalization", "0");
			adjustThirdPartySharing.addGranularOption(
					"google_dma", "npa", "0");
			adjustThirdPartySharing.addGranularOption(
					"google_dma", "ad_user_data", "1");

			// Only the non-EEA branch reports now; the EEA branch just adds options and leaves
			// reporting to the listeners below.
			Adjust.trackThirdPartySharing(adjustThirdPartySharing);
			Log.d(LOG_TAG, " 不属于欧盟地区上报adjust ");
		} else {  // 属于欧盟地区
			Log.d(LOG_TAG, " 属于欧盟地区上报adjust ");
			adjustThirdPartySharing.addGranularOption(
					"google_dma", "eea", "1");
			adjustThirdPartySharing.addGranularOption(
					"google_dma", "ad_user_data", "1");
		}
		mConsentInformation.requestConsentInfoUpdate((Activity)mContext, params,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {//请求同意书更新
					@Override
					public void onConsentInfoUpdateSuccess() {
						LogD("onConsentInfoUpdateSuccess: ");
						// 代码跳转同意书
						if (mConsentInformation.isConsentFormAvailable()) {
							LogD(" ~ 表单可用加载并展示 ~ ");
							UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity)mContext,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(@Nullable FormError formError) {
											if (formError != null) {
												Log.w(LOG_TAG, "loadAndShowError"
														+ String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
											}
											Log.e(LOG_TAG, "征得同意" + mConsentInformation.canRequestAds());
											Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
											if (mConsentInformation.canRequestAds()) {
												adjustThirdPartySharing.addGranularOption(
														"google_dma", "ad_personalization", "1");
												adjustThirdPartySharing.addGranularOption(
														"google_dma", "npa", "1");
												Log.e("LOG_TAG", "参数ad_personalization npa 用户同意弹窗");
												consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
												consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
												consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
												consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
											} else {
												adjustThirdPartySharing.addGranularOption(
														"google_dma", "ad_personalization", "0");
												adjustThirdPartySharing.addGranularOption(
														"google_dma", "npa", "0");
												consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
												consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
												consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
												consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
											}
											mFirebaseAnalytics.setConsent(consentSettings);

											Log.e(LOG_TAG, " ump 上报到 firebase ");
											Adjust.trackThirdPartySharing(adjustThirdPartySharing);
											Log.e(LOG_TAG, " 检测表单可用 DMA 上报到 adjust");
										}
									}
							);
						} else {
							// With no form available, the status is read again after the update to
							// choose eea "1" or "0". Personalization is then reported off, with
							// ad_user_data "1".
							Log.d(LOG_TAG, "onConsentInfoUpdate: 失败" + mConsentInformation.getConsentStatus());
							if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
								adjustThirdPartySharing.addGranularOption(
										"google_dma", "eea", "0");
								Log.d(LOG_TAG, " 检测表单不可用不属于欧盟地区 ");
							} else {
								Log.d(LOG_TAG, " 检测表单不可用属于欧盟地区 ");
								adjustThirdPartySharing.addGranularOption(
										"google_dma", "eea", "1");
							}
							adjustThirdPartySharing.addGranularOption(
									"google_dma", "ad_personalization", "0");
							adjustThirdPartySharing.addGranularOption(
									"google_dma", "npa", "0");
							adjustThirdPartySharing.addGranularOption(
									"google_dma", "ad_user_data", "1");
							Adjust.trackThirdPartySharing(adjustThirdPartySharing);
							Log.d(LOG_TAG, " 检测表单不可用 DMA 上报到 adjust");
						}
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
						// A failed update reports the same defaults as the no-form branch, so
						// Adjust still gets one report.
						if (formError != null) {
							Log.w(LOG_TAG, "presentForm requestConsentInfoUpdate--->"
									+String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
						}
						if (adjustThirdPartySharing != null) {
							if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
								adjustThirdPartySharing.addGranularOption(
										"google_dma", "eea", "0");
								Log.d(LOG_TAG, " 检测表单不可用不属于欧盟地区 ");
							} else {
								Log.d(LOG_TAG, " 检测表单不可用属于欧盟地区 ");
								adjustThirdPartySharing.addGranularOption(
										"google_dma", "eea", "1");
							}
							adjustThirdPartySharing.addGranularOption(
									"google_dma", "ad_user_data", "1");
							adjustThirdPartySharing.addGranularOption(
									"google_dma", "ad_personalization", "0");
							adjustThirdPartySharing.addGranularOption(
									"google_dma", "npa", "0");
							Adjust.trackThirdPartySharing(adjustThirdPartySharing);
						}
					}
				});
	}

	//region 处理GDPR
	public void isSupportGDPR() {
		// Reads the stored consent status without requesting an update. Any status other than
		// NOT_REQUIRED is answered as the string "true", built with Gson rather than org.json.
		Log.d(LOG_TAG, " ~ isSupportGDPR ~ ");
		if (mConsentInformation == null) {
			mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
		}
		Log.d(LOG_TAG, " isSupportGDPR ConsentStatus: "  + mConsentInformation.getConsentStatus());
		JsonObject jsonObject = new JsonObject();
		if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
			jsonObject.addProperty("isSupportGDPR", "false");
		} else {
			jsonObject.addProperty("isSupportGDPR", "true");

		}
		RSDKUser.onCustomFunctionCallBack(getPluginId() + "isSupportGDPR", jsonObject.toString());
	}

	/**
	 * Loads and shows the form whether or not it is required, so the user can change earlier
	 * choices. It reads mConsentInformation, which presentForm set in the constructor. Only
	 * Firebase consent is updated here, not Adjust.
	 */
	public void presentAdForm() {
		LogD("显示GDPR表单并展示 " + mConsentInformation.getConsentStatus());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				UserMessagingPlatform.loadConsentForm((Activity) mContext,
						new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
							@Override
							public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
								Log.d(LOG_TAG, "onConsentFormLoadSuccess: " + mConsentInformation.getConsentStatus());
								// Kept in the static field; it is shown right away from the main
								// thread.
								mConsentForm = consentForm;
								mConsentForm.show((Activity) mContext,
										new ConsentForm.OnConsentFormDismissedListener() {
											@Override
											public void onConsentFormDismissed(@Nullable FormError formError) {
												if (formError != null) {
													Log.d(LOG_TAG, "onConsentFormDismissed: " + formError.getErrorCode() + "--->" + formError.getMessage());
												}
												Log.e(LOG_TAG, "征得同意" + mConsentInformation.canRequestAds());
												Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
												if (mConsentInformation.canRequestAds()) {
													consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
													consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
													consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
													consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
												} else {
													consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
													consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
													consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
													consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
												}
												mFirebaseAnalytics.setConsent(consentSettings);

												Log.e(LOG_TAG, " ump 上报到firebase ");
											}
										});
							}
						},
						new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
							@Override
							public void onConsentFormLoadFailure(@NonNull FormError formError) {
								// A load failure is only logged; the game gets no callback.
								if (formError != null) {
									Log.w(LOG_TAG, "loadForm onConsentFormLoadFailure--->"
											+String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));

								}
							}
						}
				);
			}
		});

	}

	//endregion
}
