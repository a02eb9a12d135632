/*
 * Debug push plugin that keeps no push state and only logs each call while debug mode is on. Of
 * its actions, only startPush and delTags report back through PushWrapper.onActionResult:
 * startPush with code 1 and "12345", delTags with code 0. Both version strings are fixed, and the
 * plugin id comes from DebugWrapper.
 */
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.PTLog;

import java.util.ArrayList;

public class PushDebug implements InterfacePush {

    public static final String LOG_TAG = "PushDebug";
    private Context mContext = null;

    public PushDebug(Context c)
    {
        // Logs before mContext is assigned, which works because LogD never reads mContext.
        LogD("PushDebug() invoked!");
        mContext = c;
    }

    public void LogE(String msg, Exception e)
    {
        if (e == null)
        {
            PTLog.tag(LOG_TAG).e(msg);
        }
        else
        {
            PTLog.tag(LOG_TAG).e(msg, e);
        }
    }

    public void LogD(String msg)
    {
        if (Wrapper.isDebugMode())
        {
            try
            {
                PTLog.tag(LOG_TAG).d(msg);
            }
            catch (Exception e)
            {
                LogE("LogD error", e);
            }
        }
    }

    public void setDebugMode(boolean debug)
    {
    }



    public String getSDKVersion()
    {
        LogD("getSDKVersion() invoked!");
        return "2.0.3";
    }

    public String getPluginVersion()
    {
        LogD("getPluginVersion() invoked!");
        return "2.0.3";
    }

    public String getPluginId()
    {
        LogD("getPluginId() invoked!");
        return DebugWrapper.getInstance().getPluginId();
    }



    public void startPush()
    {
        LogD("startPush() invoked!");
        // Reports a fixed result without contacting any push service.
        PushWrapper.onActionResult(this, 1, "12345");
    }

    public void closePush()
    {
        LogD("closePush() invoked!");
    }

    public void setAlias(String alias)
    {
        LogD("setAlias(" + alias + ") invoked!");
    }

    public void delAlias(String alias)
    {
        LogD("delAlias(" + alias + ") invoked!");
    }

    public void setTags(ArrayList<String> tags)
    {
        LogD("setTags(" + tags + ") invoked!");
    }

    public void delTags(ArrayList<String> tags)
    {
        // Calls toString on tags, so a null list throws here, while setTags uses string
        // concatenation and prints "null".
        LogD("push delTags invoked " + tags.toString());
        PushWrapper.onActionResult(this, 0, "del tags success");
    }
}
