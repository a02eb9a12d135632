// Stand-in for the rgoogle sign-in SDK (a sign-in service that is not rebuilt here): a local account store in
// SharedPreferences. Accounts get generated ids and tokens; social platforms are bound to them by name.
// Results are delivered on the main looper, as a sign-in SDK answers from its UI.
package com.rjoy.android.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class RGoogleApi {
    private static final String TAG = "stub.rgoogle";
    private static final String CODE_NOT_BIND = "1001";
    private static final String CODE_SAME_ACCOUNT = "1002";
    private static final long FACEBOOK_TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;

    private static final RGoogleApi instance = new RGoogleApi();
    /** Keys: "accounts" (id -> {"token", "bind_list"}), "guest" (the device's guest id), "current". */
    private SharedPreferences store;

    public static RGoogleApi getInstance() {
        return instance;
    }

    public synchronized void init(Context context, final String appId, String appKey, String hostName,
                                  final ApiCenter.ApiInitListener listener) {
        Log.i(TAG, "init appId=" + appId + " host=" + hostName);
        if (appId == null || appId.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail("app id is empty");
                }
            });
            return;
        }
        store = context.getApplicationContext().getSharedPreferences("stub_rgoogle_accounts", Context.MODE_PRIVATE);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess("init success, app id " + appId);
            }
        });
    }

    /** Signs in the current account, or the device's guest account (created once) when there is none. */
    public synchronized void login(ApiCenter.LoginListener listener) {
        Log.i(TAG, "login");
        try {
            JSONObject accounts = accounts();
            String id = currentId();
            if (id.isEmpty()) {
                id = store.getString("guest", "");
                if (id.isEmpty()) {
                    id = newAccount(accounts);
                    store.edit().putString("guest", id).apply();
                }
            }
            deliverLogin(signIn(accounts, id), listener);
        } catch (JSONException e) {
            deliverLoginFail(e.getMessage(), listener);
        }
    }

    /** Signs in a new guest account. */
    public synchronized void createNewUser(ApiCenter.LoginListener listener) {
        Log.i(TAG, "createNewUser");
        try {
            JSONObject accounts = accounts();
            deliverLogin(signIn(accounts, newAccount(accounts)), listener);
        } catch (JSONException e) {
            deliverLoginFail(e.getMessage(), listener);
        }
    }

    /** Signs in the account bound to facebook, binding a new account to it on first use. */
    public synchronized void loginFB(ApiCenter.LoginListener listener) {
        Log.i(TAG, "loginFB");
        try {
            JSONObject accounts = accounts();
            String id = boundAccount(accounts, "facebook");
            if (id == null) {
                id = newAccount(accounts);
                bindList(accounts, id).put(new JSONObject().put("tp_name", "facebook"));
                save(accounts);
            }
            ApiUser user = signIn(accounts, id);
            signInFacebook(user);
            deliverLogin(user, listener);
        } catch (JSONException e) {
            deliverLoginFail(e.getMessage(), listener);
        }
    }

    public synchronized void bindSocialAccount(String tp, final ApiCenter.BindListener listener) {
        Log.i(TAG, "bindSocialAccount " + tp);
        String message;
        try {
            JSONObject accounts = accounts();
            String id = currentId();
            if (id.isEmpty()) {
                message = "not login";
            } else if (boundAccount(accounts, tp) != null) {
                message = "this account already bind another " + tp + " account";
            } else {
                bindList(accounts, id).put(new JSONObject().put("tp_name", tp));
                save(accounts);
                final ApiUser user = user(accounts, id);
                if ("facebook".equals(tp)) {
                    signInFacebook(user);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(user);
                    }
                });
                return;
            }
        } catch (JSONException e) {
            message = e.getMessage();
        }
        final String failure = message;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(failure);
            }
        });
    }

    public synchronized void unbindSocialAccount(String tp, final ApiCenter.UnbindListener listener) {
        Log.i(TAG, "unbindSocialAccount " + tp);
        String message = tp + " account not bind";
        try {
            JSONObject accounts = accounts();
            String id = currentId();
            if (id.isEmpty()) {
                message = "not login";
            } else {
                JSONArray binds = bindList(accounts, id);
                for (int i = 0; i < binds.length(); i++) {
                    if (tp.equals(binds.getJSONObject(i).optString("tp_name"))) {
                        binds.remove(i);
                        save(accounts);
                        final ApiUser user = user(accounts, id);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(user);
                            }
                        });
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            message = e.getMessage();
        }
        final String failure = message;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(failure);
            }
        });
    }

    /** Signs in the account bound to tp. */
    public synchronized void switchSocialAccount(String tp, final ApiCenter.SwitchListener listener) {
        Log.i(TAG, "switchSocialAccount " + tp);
        String code = CODE_NOT_BIND;
        String message = tp + " account not bind";
        try {
            JSONObject accounts = accounts();
            String id = boundAccount(accounts, tp);
            if (id != null && id.equals(currentId())) {
                code = CODE_SAME_ACCOUNT;
                message = "switch to same account";
            } else if (id != null) {
                final ApiUser user = signIn(accounts, id);
                if ("facebook".equals(tp)) {
                    signInFacebook(user);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(user);
                    }
                });
                return;
            }
        } catch (JSONException e) {
            message = e.getMessage();
        }
        final String failCode = code;
        final String failure = message;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(failCode, failure);
            }
        });
    }

    synchronized String currentData(String key) {
        try {
            String id = currentId();
            if (id.isEmpty()) {
                return "";
            }
            if ("user_id".equals(key)) {
                return id;
            }
            if ("login_token".equals(key)) {
                return accounts().getJSONObject(id).getString("token");
            }
        } catch (JSONException e) {
            Log.i(TAG, "getData " + key + ": " + e);
        }
        return "";
    }

    private String currentId() {
        return store == null ? "" : store.getString("current", "");
    }

    private JSONObject accounts() throws JSONException {
        if (store == null) {
            throw new JSONException("not inited");
        }
        return new JSONObject(store.getString("accounts", "{}"));
    }

    private void save(JSONObject accounts) {
        store.edit().putString("accounts", accounts.toString()).apply();
    }

    private String newAccount(JSONObject accounts) throws JSONException {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        accounts.put(id, new JSONObject().put("token", UUID.randomUUID().toString()).put("bind_list", new JSONArray()));
        save(accounts);
        Log.i(TAG, "new account " + id);
        return id;
    }

    private static JSONArray bindList(JSONObject accounts, String id) throws JSONException {
        return accounts.getJSONObject(id).getJSONArray("bind_list");
    }

    /** The account that has tp in its bind list, or null. */
    private static String boundAccount(JSONObject accounts, String tp) throws JSONException {
        Iterator<String> ids = accounts.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            JSONArray binds = bindList(accounts, id);
            for (int i = 0; i < binds.length(); i++) {
                if (tp.equals(binds.getJSONObject(i).optString("tp_name"))) {
                    return id;
                }
            }
        }
        return null;
    }

    private static ApiUser user(JSONObject accounts, String id) throws JSONException {
        return new ApiUser(id, accounts.getJSONObject(id).getString("token"), bindList(accounts, id).toString());
    }

    private ApiUser signIn(JSONObject accounts, String id) throws JSONException {
        store.edit().putString("current", id).apply();
        Log.i(TAG, "signed in " + id);
        return user(accounts, id);
    }

    private static void signInFacebook(ApiUser user) {
        AccessToken.setCurrentAccessToken(new AccessToken(user.token, user.id,
                System.currentTimeMillis() + FACEBOOK_TOKEN_LIFETIME));
    }

    private static void deliverLogin(final ApiUser user, final ApiCenter.LoginListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(user);
            }
        });
    }

    private static void deliverLoginFail(final String message, final ApiCenter.LoginListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(message);
            }
        });
    }

    private static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
