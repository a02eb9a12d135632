/*
 * Adapts the RGoogleApi account SDK to the plugin framework through one shared instance. initSDK
 * keeps the context, registers an activity callback that forwards lifecycle events to RGoogleApi,
 * and initializes RGoogleApi on the main thread with app id, key and host taken from cpInfo. The
 * regular login, social-account switch, Facebook login and new-user flows each store the returned
 * user id and token and hand the user's bindList to UserWrapper. Each then builds a login JSON
 * through a getAccessToken overload, which also fills sUid, userIDPrefix and isLogined for the
 * getters. Results go back as ILoginCallback codes, as RSDKUser custom callbacks named by plugin
 * id plus flow name, or as a PlatformUtil command response.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.rjoy.android.core.ApiCenter;
import com.rjoy.android.core.ApiUser;
import com.rjoy.android.core.RGoogleApi;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.cmd.PlatformUtil;
import com.peltetra.framework.java.RSDKUser;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RgoogleWrapper {
    private static final String LOG_TAG = "RgoogleWrapper";

    /**
     * These four constants are only returned by the getters at the end of the class. The plugin id
     * is also the prefix of custom callback names, for example "700304loginFB".
     */
    private final String PLUGIN_VERSION     = "1.0.01.0.0";
    private final String PLUGIN_ID          = "700304";
    private final String SDK_SERVER_NAME    = "rgoogle";
    private final String SDK_VERSION        = "1.0.0";

    /**
     * Created lazily by getInstance and then reused, so every caller shares the login state below.
     */
    private static RgoogleWrapper mInstance = null;
    private Context mContext = null;
    /**
     * Set true by each getAccessToken overload once its JSON is built. The server-backed overload
     * sets it false when the response is missing or the request fails.
     */
    private boolean isLogined =false;
    private boolean isInited = false;
    /**
     * sUid and userIDPrefix stay empty until a login completes; getUserIDWithPrefix joins them.
     */
    private String sUid = "";
    public String userIDPrefix = "";
    private String userType = "";

    /**
     * These fields feed the server request in getAccessToken(ILoginCallback). Login callbacks fill
     * r_pid and r_token, and r_ext1 is filled after a server response. r_userType and r_customData
     * also go into the locally built login JSON.
     */
    private String r_sdkserver_name = "";
    private String r_token = "";
    private String r_refresh_token = "";
    private String r_pid = "";
    private String r_nickname = "";
    private String r_userType = "1";
    private String r_customData = "";
    private String r_login_time = "";
    private String r_sign = "";
    private String r_platform_sdk_data = "";
    private String r_ext1 = "";
    private String r_ext2 = "";
    private String r_ext3 = "";

    /**
     * Resets the same values the field initializers give. r_sdkserver_name becomes
     * SDK_SERVER_NAME, which the server request and the r_ext1 lookup use.
     */
    public RgoogleWrapper()
    {
        this.r_sdkserver_name       = SDK_SERVER_NAME;
        this.r_token = "";
        this.r_refresh_token = "";
        this.r_pid = "";
        this.r_nickname = "";
        this.r_userType = "1";
        this.r_customData = "";
        this.r_login_time = "";
        this.r_sign = "";
        this.r_platform_sdk_data = "";
        this.r_ext1 = "";
        this.r_ext2 = "";
        this.r_ext3 = "";
    }

    public static RgoogleWrapper getInstance(){
        if(mInstance == null)
            mInstance = new RgoogleWrapper();
        return mInstance;
    }

    /**
     * Returns false only for a null context. An already initialized instance returns true without
     * calling the listener again. The flag is set before the asynchronous init, so a first call
     * returns true even if init later fails. Example: the first call returns true, the SDK reports
     * failure, onFail clears isInited, and the next call registers the activity callback and runs
     * init again.
     */
    public boolean initSDK(Context mContext, final Hashtable<String, String> cpInfo, Object state, final ILoginCallback listener)
    {
        this.mContext = mContext;
        if(this.mContext == null)
        {
            LogD("mContext == null");
            return false;
        }
        if (isInited) {
            return isInited;
        }

        isInited = true;
        setActivityCallback();

        // The init runs later on the main thread and reads cpInfo only then. A missing
        // "rgoogle_appid", "rgoogle_appkey" or "rgoogle_hostname" key arrives as null.
        PluginWrapper.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                String appid = cpInfo.get("rgoogle_appid");
                String appkey = cpInfo.get("rgoogle_appkey");
                String hostname = cpInfo.get("rgoogle_hostname");

                RGoogleApi.getInstance().init(RgoogleWrapper.this.mContext, appid, appkey, hostname, new ApiCenter.ApiInitListener() {
                    @Override
                    public void onSuccess(String params) {
                        Log.i(LOG_TAG, params);
                        // Code 0 signals init success here; failure uses code 1 with the SDK's
                        // message.
                        listener.onSuccessed(0, "SDK Init SUCCESS");
                    }
                    @Override
                    public void onFail(String params) {
                        Log.e(LOG_TAG, params);
                        isInited = false;
                        listener.onFailed(1, params);
                    }
                });
            }
        });
        return isInited;
    }


    public void userLogin(final ILoginCallback loginCallback)
    {
        Log.d(LOG_TAG, "userLogin invoke!");

        // Unlike the other flows, these callbacks are not posted to the main thread; they call
        // straight through on the thread RGoogleApi uses. Success ends with code 2 from
        // getAccessToken, cancel gives code 6, and failure gives code 5.
        RGoogleApi.getInstance().login(new ApiCenter.LoginListener() {
            @Override
            public void onSuccess(ApiUser user) {
                //登录成功后由此通道出现
                r_pid = user.id;
                r_token = user.token;

                //此处使用statucData临时存放认证信息 joson格式
                UserWrapper.setCustomData(user.bindList);

                // Builds the login JSON locally from r_pid and user.bindList. No server request is
                // made on this path.
                getAccessToken(loginCallback,user);

            }

            @Override
            public void onCancel(String params){

                loginCallback.onFailed(6, params);
            }

            @Override
            public void onFail(String params) {
                //登陆失败后由此通道出现
                loginCallback.onFailed(5, params);
            }

        });
    }

    /**
     * Success follows the same path as userLogin and reports code 2 to loginCallback. Cancel and
     * fail both send {"code": code, "params": jsonStr} to the custom callback named plugin id plus
     * "switchSocialAccount", using the SDK's own code.
     */
    public void switchSocialAccount(String customParam, final ILoginCallback loginCallback) {

        RGoogleApi.getInstance().switchSocialAccount(customParam,new ApiCenter.SwitchListener() {
            @Override
            public void onSuccess(final ApiUser user) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        r_pid = user.id;
                        r_token = user.token;

                        //此处使用statucData临时存放认证信息 joson格式
                        UserWrapper.setCustomData(user.bindList);

                        getAccessToken(loginCallback, user);
                    }
                });


            }

            @Override
            public void onCancel(final String code, final String jsonStr){
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", code);
                            json.put("params", jsonStr);

                            // Cancel and fail share this callback name, so receivers can tell them
                            // apart only by the "code" value the SDK supplies.
                            RSDKUser.onCustomFunctionCallBack(RgoogleWrapper.this.getPluginId() + "switchSocialAccount", json.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFail(final String code, final String jsonStr) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", code);
                            json.put("params", jsonStr);

                            RSDKUser.onCustomFunctionCallBack(RgoogleWrapper.this.getPluginId() + "switchSocialAccount", json.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }


    /**
     * Success reaches loginCallback with code 2 as in userLogin. Cancel sends code "1" and failure
     * sends "0" to the custom callback named plugin id plus "loginFB".
     */
    public void loginFB( final ILoginCallback loginCallback) {

        RGoogleApi.getInstance().loginFB(new ApiCenter.LoginListener() {
            @Override
            public void onSuccess(final ApiUser user)
            {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        r_pid = user.id;
                        r_token = user.token;
                        UserWrapper.setCustomData(user.bindList);


                        getAccessToken(loginCallback, user);

                    }
                });
            }


            @Override
            public void onCancel(final String jsonStr) {

                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", "1");
                            json.put("params", jsonStr);

                            RSDKUser.onCustomFunctionCallBack(RgoogleWrapper.this.getPluginId() + "loginFB", json.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFail(final String jsonStr) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", "0");
                            json.put("params", jsonStr);

                            RSDKUser.onCustomFunctionCallBack(RgoogleWrapper.this.getPluginId() + "loginFB", json.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }


    /**
     * Success is reported as the "sdkcmd_switch_new_user" command response from
     * getAccessToken(ApiUser), not through loginCallback. Cancel sends code "1" and failure sends
     * "-1" to the custom callback named plugin id plus "switchNewUser".
     */
    public void switchNewUser(final ILoginCallback loginCallback) {

        RGoogleApi.getInstance().createNewUser(new ApiCenter.LoginListener() {
            @Override
            public void onSuccess(final ApiUser user)
            {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        r_pid = user.id;
                        r_token = user.token;

                        //此处使用statucData临时存放认证信息 joson格式
                        UserWrapper.setCustomData(user.bindList);

                        getAccessToken(user);

                    }
                });
            }


            @Override
            public void onCancel(final String jsonStr) {

               PluginWrapper.runOnMainThread(new Runnable() {
                       @Override
                       public void run() {
                           try {
                                JSONObject json = new JSONObject();
                                json.put("code", "1");
                                json.put("params", jsonStr);

                                RSDKUser.onCustomFunctionCallBack(RgoogleWrapper.this.getPluginId() + "switchNewUser", json.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }

            @Override
            public void onFail(final String jsonStr) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", "-1");
                            json.put("params", jsonStr);

                            RSDKUser.onCustomFunctionCallBack(RgoogleWrapper.this.getPluginId() + "switchNewUser", json.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }

    /**
     * Builds the login JSON without a server: pid comes from r_pid, the prefix is "GG_", user_type
     * and custom_data come from the stored fields, and the other fields are empty strings.
     * rsdk_login_time is whole seconds, so 12345678 ms gives "12345".
     */
    public void getAccessToken( final ILoginCallback listener ,ApiUser user){
        JSONObject obj = new JSONObject();
        try {
            obj.put("pid", r_pid);
            obj.put("pid_prefix", "GG_");
            obj.put("nickname", "");
            obj.put("token", "");
            obj.put("token_expire", "");
            obj.put("token_refresh","");

            obj.put("server_ext_param","");
            obj.put("source", "");
            obj.put("bi_sub_app","");
            obj.put("user_type", r_userType);
            obj.put("custom_data", r_customData);
            obj.put("rsdk_login_time", String.valueOf(System.currentTimeMillis() / 1000));
            obj.put("rsdk_sign", "");

            // user.bindList must parse as a JSON array. If it does not, the JSONException skips
            // the state updates and the callback below, leaving the earlier login state and
            // isLogined unchanged.
            obj.put("bind_list",new JSONArray(user.bindList));
            isLogined = true;
            userIDPrefix = "GG_";
            // sUid only changes here, after the JSON is complete, so the getters never see a
            // half-built login.
            sUid = r_pid;
            listener.onSuccessed(2, obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JSON and state updates as the overload above. The result goes out as the
     * "sdkcmd_switch_new_user" command response with status "0".
     */
    public void getAccessToken(ApiUser user){
        JSONObject obj = new JSONObject();
        try {
            obj.put("pid", r_pid);
            obj.put("pid_prefix", "GG_");
            obj.put("nickname", "");
            obj.put("token", "");
            obj.put("token_expire", "");
            obj.put("token_refresh","");

            obj.put("server_ext_param","");
            obj.put("source", "");
            obj.put("bi_sub_app","");
            obj.put("user_type", r_userType);
            obj.put("custom_data", r_customData);
            obj.put("rsdk_login_time", String.valueOf(System.currentTimeMillis() / 1000));
            obj.put("rsdk_sign", "");

            obj.put("bind_list",new JSONArray(user.bindList));
            isLogined = true;
            userIDPrefix = "GG_";
            sUid = r_pid;
            PlatformUtil.cmdRespon("sdkcmd_switch_new_user", "0",obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }





    /**
     * Server-backed variant: packs every r_ field through UserWrapper.getAccessTokenInfo, sends
     * the request with mContext, and maps the response to ILoginCallback codes 2 or 5.
     */
    public void getAccessToken(final ILoginCallback listener) {

        Hashtable<String, String> params = UserWrapper.getAccessTokenInfo(r_sdkserver_name,
                r_token,
                r_refresh_token,
                r_pid,
                r_nickname,
                r_userType,
                r_customData,
                r_login_time,
                r_sign,
                r_platform_sdk_data,
                r_ext1,
                r_ext2,
                r_ext3
        );
        // 只记录参数名，不记录 token 等敏感值
        LogD("getAccessTokenParams:" + params.keySet().toString());
        UserWrapper.getAccessToken(mContext, params, new SdkHttpListener(){
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response received");
                // A null result means the response could not be turned into login data and is
                // reported as code 5. Otherwise the prefix, user type and pid come from the server
                // instead of the fixed "GG_".
                final LoginCallbackDataInfo logindata = UserWrapper.handlerLoginDataFromServer(response);

                if (logindata != null) {
                    isLogined = true;
                    userIDPrefix = logindata.pid_prefix;
                    userType = logindata.user_type;
                    sUid = logindata.pid;

                    // Stored for the next request, so r_ext1 only takes effect on a later call of
                    // this method.
                    r_ext1 = Wrapper.getChannelParm_r_sub_app_id(r_sdkserver_name);
                    try {
                        // Reparses so bind_list, which logindata serializes as a string, becomes a
                        // nested array; for example "bind_list":"[]" becomes "bind_list":[]. If
                        // parsing fails, isLogined is already true but the listener is not called.
                        JSONObject js = new JSONObject(logindata.toString());
                        JSONArray ja = new JSONArray(js.optString("bind_list"));
                        js.remove("bind_list");
                        js.put("bind_list",ja);
                        listener.onSuccessed(2, js.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                // A transport error is reported with the same code 5 as an unusable response.
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }
        });
    }


    public String getUserID(){
        return sUid;
    }

    public boolean isLogined(){
        return isLogined;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Lets outside code clear the flag so that a later initSDK runs the whole init again.
     */
    public void setInited(boolean inited) {
        isInited = inited;
    }
    /**
     * 获得带有渠道前缀的userID
     */
    public String getUserIDWithPrefix(){
        // Concatenates prefix and uid, for example "GG_" and "123" give "GG_123". Both are empty
        // until a login succeeds.
        LogD("getUserIDWithPrefix() invoked! return: "+ getUserIDPrefix() + getUserID());
        return getUserIDPrefix() + getUserID();
    }

    /**
     * 获得user Prefix （用以拼接）
     */
    public String getUserIDPrefix(){
        LogD("getUserIDPrefix() invoked! return: "+ userIDPrefix);
        return userIDPrefix;
    }

    /**
     * 返回当前 UserType
     */
    public String getLoginUserType(){
        LogD("getLoginUserType() invoked! return: "+ userType);
        return userType;
    }

    /**
     * This function is used to receive activity callback in all phases,<br>
     * see more on {@link IActivityCallback}
     */
    public void setActivityCallback() {
        // Each call registers a new callback with PluginWrapper. Every lifecycle event goes to the
        // matching RGoogleApi method, except onBackPressed, which only logs.
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            @Override
            public void onCreate(Bundle bundle) {
                RGoogleApi.getInstance().onCreate(bundle);
            }
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                LogD("onWindowFocusChanged()");
                RGoogleApi.getInstance().onWindowFocusChanged(hasFocus);
            }

            @Override
            public void onStop() {
                LogD("onStop()");

                // Catches a RuntimeException from RGoogleApi's onStop, which would otherwise
                // propagate out of this lifecycle callback.
                try {
                    RGoogleApi.getInstance().onStop();
                } catch (RuntimeException runtimeException) {
                    runtimeException.printStackTrace();
                }
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                LogD("onSaveInstanceState");

                RGoogleApi.getInstance().onSaveInstanceState(outState);
            }

            @Override
            public void onStart() {
                RGoogleApi.getInstance().onStart();
            }

            @Override
            public void onResume() {
                LogD("onResume()");
                RGoogleApi.getInstance().onResume();
            }

            @Override
            public void onRestart() {
                LogD("onRestart()");
                RGoogleApi.getInstance().onRestart();
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // The request code, permissions and results are not forwarded; RGoogleApi's method
                // is called without arguments.
                RGoogleApi.getInstance().onRequestPermissionsResult();
            }

            @Override
            public void onPause() {
                LogD("onPause()");
                RGoogleApi.getInstance().onPause();
            }

            @Override
            public void onNewIntent(Intent intent) {
                LogD("onNewIntent()");
                RGoogleApi.getInstance().onNewIntent(intent);
            }

            @Override
            public void onDestroy() {
                LogD("onDestroy()");

                RGoogleApi.getInstance().onDestroy();
            }

            @Override
            public void onBackPressed() {
                LogD("onBackPressed()");
            }

            @Override
            public void onConfigurationChanged(Configuration configuration) {
                LogD("onConfigurationChanged()");

                RGoogleApi.getInstance().onConfigurationChanged(configuration);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                LogD("onActivityResult()");
                RGoogleApi.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Returns false when there is no active network or when any exception occurs, for example a
     * null ConnectivityManager. Returns true only for an active network that reports itself
     * available.
     */
    public boolean networkReachable(Context context) {
        try {
            ConnectivityManager manager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if(info == null)
                return false;
            return info.isAvailable();
        } catch (Exception e) {
            Log.e("getActiveNetworkInfo", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Accepts a null exception and then logs only the message.
     */
    public void LogE(String msg, Exception e) {
        if (e == null)
            Log.e(LOG_TAG, msg);
        else
            Log.e(LOG_TAG, msg, e);
    }
    /**
     * Logs at debug level on every call, with no debug flag; a failure while logging is routed to
     * LogE instead of reaching the caller.
     */
    public void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        } catch(Exception e) {
            LogE(msg, e);
        }
    }
    public String getPluginId() {
        return PLUGIN_ID;
    }
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }
    public String getSDKServerName() {
        return SDK_SERVER_NAME;
    }
    public String getSDKVersion() {
        return SDK_VERSION;
    }


}
