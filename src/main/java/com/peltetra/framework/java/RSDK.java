package com.peltetra.framework.java;

/**
 * SDK 全局状态
 */
public class RSDK {
    /**
     * 调试模式：打开时输出调试日志，由 RSDKPlatform.setDebug 设置
     */
    public static boolean isDebug = false;
}
