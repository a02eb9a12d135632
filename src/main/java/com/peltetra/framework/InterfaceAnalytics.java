/*
 * Contract for analytics plugins. PlatformUtil sends game and payment events to every loaded
 * analytics plugin through logEvent(name, params). The session, error and timing methods must also
 * be implemented by each plugin.
 */
package com.peltetra.framework;

import java.util.Hashtable;

/**
 * 统计插件
 */
public interface InterfaceAnalytics {

    void setDebugMode(boolean debug);

    void setSessionContinueMillis(int sessionSecond);

    void setCaptureUncaughtException(boolean isEnableCaptureUncaughtException);

    void startSession();

    void stopSession();

    void logEvent(String name);

    void logEvent(String name, Hashtable<String, String> params);

    void logError(String errorId, String message);

    void logTimedEventBegin(String name);

    void logTimedEventEnd(String name);

    String getSDKVersion();

    String getPluginId();

    String getPluginVersion();
}
