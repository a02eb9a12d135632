/*
 * Lifecycle hooks named after the host Activity's own callbacks. PluginWrapper's static methods of
 * the same names pass each event to every registered implementation in registration order. An
 * implementation must provide every method, even the ones it ignores.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 宿主 Activity 的生命周期事件，插件通过 PluginWrapper.setActivityCallback 注册后由 PluginWrapper 转发
 */
public interface IActivityCallback {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onWindowFocusChanged(boolean hasFocus);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
