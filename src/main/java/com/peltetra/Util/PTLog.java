/*
 * Thin wrapper over android.util.Log that fixes one tag per instance, so a caller gets a logger
 * once through tag() and then logs without repeating the tag.
 */
package com.peltetra.Util;

import android.util.Log;

/**
 * 带标签的日志输出
 */
public class PTLog {

    private final String mTag;

    private PTLog(String tag) {
        mTag = tag;
    }

    public static PTLog tag(String tag) {
        return new PTLog(tag);
    }

    public void d(String msg) {
        Log.d(mTag, msg);
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }

    public void e(String msg, Throwable e) {
        Log.e(mTag, msg, e);
    }
}
