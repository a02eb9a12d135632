/*
 * Push plugin contract. PlatformUtil calls startPush when the game asks for googlePushToken, and a
 * token that the plugin reports to PushWrapper.onActionResult with code 1 is forwarded to the
 * game.
 */
package com.peltetra.framework;

import java.util.ArrayList;

/**
 * 推送插件
 */
public interface InterfacePush {

    void setDebugMode(boolean debug);

    void startPush();

    void closePush();

    void setAlias(String alias);

    void delAlias(String alias);

    void setTags(ArrayList<String> tags);

    void delTags(ArrayList<String> tags);

    String getSDKVersion();

    String getPluginId();

    String getPluginVersion();
}
