/*
 * Result pair for WrapperUtil.httpPost: the body of a successful response, or onError with no
 * details.
 */
package com.peltetra.Util;

/**
 * 网络请求回调，在主线程中回调
 */
public interface SdkHttpListener {

    void onResponse(String content);

    void onError();
}
