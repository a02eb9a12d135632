/*
 * bindSocialAccount and switchSocialAccount receive the account type, googlegame or facebook, as
 * PlatformUtil passes it.
 */
package com.peltetra.framework;

/**
 * 用户插件：平台通过它登录、登出、绑定和切换社交账号
 */
public interface InterfaceUser {

    void setDebugMode(boolean debug);

    void login();

    void logout();

    void bindSocialAccount(String param);

    void switchSocialAccount(String param);
}
