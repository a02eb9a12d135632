package com.unity3d.player;

/**
 * SDK代理
 */

public interface SDKProxy {
    //获取闪退崩溃信息
    String OnCrashRetInfo();
}
