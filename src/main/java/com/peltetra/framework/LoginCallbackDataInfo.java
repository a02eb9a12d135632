/*
 * Wraps the server's login data object and exposes three of its fields. The constructor changes
 * the passed JSONObject in place, and toString serializes that same object, including any later
 * changes.
 */
package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RSDK 服务器返回的登录数据；toString() 为交给游戏的登录 JSON，其中 bind_list 为字符串
 */
public class LoginCallbackDataInfo {

    public String pid;
    public String pid_prefix;
    public String user_type;
    private final JSONObject data;

    LoginCallbackDataInfo(JSONObject data) throws JSONException {
        this.data = data;
        pid = data.optString("pid");
        pid_prefix = data.optString("pid_prefix");
        user_type = data.optString("user_type");
        // bind_list is turned into its string form, so an array ["g"] becomes the text ["g"] as a
        // string, and a missing field becomes "[]".
        data.put("bind_list", data.optString("bind_list", "[]"));
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
