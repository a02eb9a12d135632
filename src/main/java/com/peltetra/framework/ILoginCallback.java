/*
 * Result pair whose int code means something to the receiver; DebugWrapper, for example, reports 2
 * for login success and 6 for cancel.
 */
package com.peltetra.framework;

/**
 * 插件初始化、登录等异步操作的结果回调
 */
public interface ILoginCallback {

    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}
