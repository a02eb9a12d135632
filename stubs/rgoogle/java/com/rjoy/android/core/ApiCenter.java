// Stand-in for the rgoogle sign-in SDK's listener types and data access (a sign-in service that is not
// rebuilt here).
package com.rjoy.android.core;

public class ApiCenter {
    private static final ApiCenter instance = new ApiCenter();

    public interface ApiInitListener {
        void onSuccess(String params);
        void onFail(String params);
    }

    public interface LoginListener {
        void onSuccess(ApiUser user);
        void onCancel(String params);
        void onFail(String params);
    }

    public interface SwitchListener {
        void onSuccess(ApiUser user);
        void onCancel(String code, String params);
        void onFail(String code, String params);
    }

    public interface BindListener {
        void onSuccess(ApiUser user);
        void onCancel(String code, String params);
        void onFail(String message);
    }

    public interface UnbindListener {
        void onSuccess(ApiUser user);
        void onFail(String params);
    }

    public static ApiCenter getInstance() {
        return instance;
    }

    /** "user_id" or "login_token" of the current account; "" when no account is signed in. */
    public String getData(String key) {
        return RGoogleApi.getInstance().currentData(key);
    }
}
