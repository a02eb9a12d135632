/*
 * Bridges the Unity game and the platform SDK. Game requests enter through cmdCustomFunction,
 * which answers at once with a JSON string, calls ApplicationTool, or forwards a command to
 * PlatformUtil.visitCmd. SDK replies come back through compatibilityRespon, which reshapes each
 * reply into the command name and JSON the game expects before passing it to SdkUtil.cmdRespon.
 * One shared instance keeps state between these calls: the command that started a login, the login
 * start time, the current user's bind types, pending purchase fields, and user details attached to
 * error reports. Every reply code other than "0" is also sent as a crash report.
 */
package com.unity3d.player.base;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.peltetra.framework.cmd.PlatformUtil;
import com.peltetra.framework.java.RSDK;
import com.unity3d.player.HandleReissueTimer;
import com.unity3d.player.SdkUtil;
import com.unity3d.player.UnityApplication;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CMDCompatibility {

    /**
     * Created lazily by getInstance, and the constructor starts the reissue timer, so the timer
     * starts on first access.
     */
    private static CMDCompatibility compatibility;
    /**
     * Command name used when a login reply goes out: "sdkcmd_login" after setLoginStartTime,
     * "sdkcmd_authlogin" after authlogin.
     */
    private String loginCMD;
    /**
     * Milliseconds from System.currentTimeMillis when a login began; loginResult subtracts it to
     * get spendTime and then sets it back to 0.
     */
    private long startTime = 0;
    /**
     * Comma-separated bind types of the logged-in user, always starting with "1"; set by
     * loginResult, extended by bindResult and read by userBindInfo.
     */
    private String bindUserType;
    /**
     * Purchase fields parsed by setPayInfo; a successful pay reply adds orderID and serverName and
     * sends them as analytics, and the map is set to null after every pay reply.
     */
    private HashMap<String, String> payInfo;
    private HandleReissueTimer handleReissueTimer = new HandleReissueTimer();
    /**
     * User details copied from the last login reply, plus cmd, code and info of the latest
     * failure, all sent together by reportException.
     */
    private HashMap<String, String> reportExceptionInfo;

    public CMDCompatibility() {
        handleReissueTimer.initTimer();
        reportExceptionInfo = new HashMap<>();
    }

    public static CMDCompatibility getInstance() {
        if (compatibility == null) {
            compatibility = new CMDCompatibility();
        }
        return compatibility;
    }

    /**
     * Dispatches a game request by its funcName field. Some names return a JSON reply at once; the
     * rest return an empty string (getSystemLanguage returns the language), and any answer arrives
     * later through compatibilityRespon. Unknown names are forwarded unchanged to the platform and
     * its return value is passed back. A missing funcName, or a missing funcParams where one is
     * read, throws JSONException to the caller.
     */
    public String cmdCustomFunction(String param) throws JSONException {
        JSONObject jsonObject = new JSONObject(param);
        String funcName = jsonObject.getString("funcName");
        String msg ="";
        switch (funcName) {
            case "checkPermission":
                ApplicationTool.getInstance().checkPermission(jsonObject.getString("funcParams"), UnityPlayer.currentActivity);
                break;
            case "openApplicationDetailsSettings":
                ApplicationTool.getInstance().openApplicationDetailsSettings(UnityPlayer.currentActivity);
                break;
            case "isTransitionalVersion":
                return isTransitionalVersion();
            case "copyAssetsToPath":
                return copyAssetsToPath(jsonObject.getString("funcParams"));
            case "getUniqueId":
                return getUniqueId();
            case "sdkcmd_authlogin":
                authlogin(jsonObject.getString("funcParams"));
                break;
            case "getSystemLanguage":
                msg = ApplicationTool.getInstance().getSystemLanguage();
                break;
            case "getBaseInfo":
                ApplicationTool.getInstance().getBaseInfo(UnityPlayer.currentActivity);
                break;
            case "getLocalLanguage":
                ApplicationTool.getInstance().getLocalLanguage();
                break;
            case "authBindNoUI":
                authBind(jsonObject.getString("funcParams"));
                break;
            case "getUserBindInfo":
                // The bind info is pushed back as a custom-function reply with code "0" instead of
                // being returned.
                compatibilityRespon("sdkcmd_call_custom_func", "0", userBindInfo());
                break;
            case "silentlyExit":
                UnityApplication.exit();
                break;
            case "prostException":
                PlatformUtil.visitCmd("sdk_cmd_report_crash", jsonObject.getString("funcParams"));
                break;
            case "startForcedUpdate":
                ApplicationTool.getInstance().gotoGoogleStore(UnityPlayer.currentActivity);
                break;
            case "openWebview":
                // checkUrl takes the whole request because it may forward it unchanged to the
                // platform.
                checkUrl(param);
                break;
            case "showWebView":
                String url = jsonObject.getString("funcParams");
                ApplicationTool.getInstance().showWebView(url);
                break;
            default:
                return  PlatformUtil.visitCmd("sdkcmd_call_custom_func", param);

        }
        return msg;
    }

    /**
     * CMDString is the SDK command, data its result code and info its payload. By default all
     * three pass through unchanged, and each case may rewrite any of them. After sending, any code
     * other than "0" is also reported through reportException.
     */
    public void compatibilityRespon(String CMDString, String data, String info) {
        String msg = info;
        String code = data;
        String cmd = CMDString;
        switch (CMDString) {
            case "sdkcmd_init":
                msg = sdkInit(data);
                break;
            case "sdkcmd_login":
                msg =loginResult(data,info);
                // The reply goes out under whichever command started the login, so a login that
                // follows authlogin is answered as sdkcmd_authlogin.
                cmd = loginCMD;
                break;
            case "sdkcmd_logout":
                HashMap<String,String> logoutMap = new HashMap<>();
                logoutMap.put("code",data);
                msg = ApplicationTool.getInstance().getGson().toJson(logoutMap);
                cmd = "sdkcmd_authlogin";
                break;
            case "sdkcmd_pay":
                // Expects setPayInfo to have filled payInfo before a successful pay reply arrives.
                if ("0".equals(data)){
                    try {
                        JSONObject replyJsonObject = new JSONObject(info);
                        if (replyJsonObject.getInt("code") == 0) {
                            JSONObject jsonObject = replyJsonObject.getJSONObject("msg");
                            payInfo.put("orderID",jsonObject.getString("game_order_id"));
                            payInfo.put("serverName","");
                        }
                        PlatformUtil.visitCmd("sdkcmd_pay_analytics", ApplicationTool.getInstance().getGson().toJson(payInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handleReissueTimer.setRun(true);
                }else if ("-1".equals(data)){
                    // A pay result of "-1" reaches the game as code "2"; other codes pass through
                    // as they are.
                    code = "2";
                }
                // cmd still holds "sdkcmd_pay" here, so info "ok" gives
                // {"functionName":"sdkcmd_pay","params":{"info":"ok"}}.
                msg = sdkPay(cmd,info);
                payInfo = null;
                break;
            case "sdkcmd_bindgoogle":
                msg = bindResult("5",data,info);
                cmd = "sdkcmd_call_custom_func";
                // Bind codes are reduced to "0" or "-1"; any detailed code stays in the message's
                // errorCode.
                code = "0".equals(data) ? "0" :"-1";
                break;
            case "sdkcmd_bindfacebook":
                msg = bindResult("6",data,info);
                cmd = "sdkcmd_call_custom_func";
                code = "0".equals(data) ? "0" :"-1";
                break;
            case "sdkcmd_switchgoogle":
            case "sdkcmd_switchfacebook":
                // Both switch replies share one handler; the reply text may turn the code into
                // "-1", and both go out as sdkcmd_authlogin.
                code = authSwitchAccountResult(info,data)[0];
                msg = authSwitchAccountResult(info,data)[1];
                cmd = "sdkcmd_authlogin";
                break;
            case "sdkcmd_call_custom_func_callback":
                // A push-token reply is rewritten to sdkcmd_startpush with its params object as
                // the message; other callbacks pass through unchanged.
                cmd = getCustomFunctionInfo(cmd,info)[0];
                msg = getCustomFunctionInfo(cmd,info)[1];
                break;
        }
        SdkUtil.cmdRespon(cmd, code, msg);
        reportException(cmd, code, msg);
    }

    /**
     * Call before a normal login starts, so the reply is timed and goes out as sdkcmd_login.
     */
    public void setLoginStartTime(long time) {
        this.startTime = time;
        this.loginCMD = "sdkcmd_login";
    }

    /**
     * bindType 5 sends sdkcmd_bindgoogle and 6 sends sdkcmd_bindfacebook; any other value does
     * nothing. The result returns through compatibilityRespon as an authBindNoUI reply.
     */
    public void authBind(String param) throws JSONException {
        int bind = new JSONObject(param).getInt("bindType");
        if(bind == 5){
            PlatformUtil.visitCmd("sdkcmd_bindgoogle", "");
        }else if(bind == 6){
            PlatformUtil.visitCmd("sdkcmd_bindfacebook", "");
        }
    }

    /**
     * Sets loginCMD and the start time first, so the login reply that follows is answered as
     * sdkcmd_authlogin and timed; userType 5 or 6 picks the switch command, and any other value
     * only changes loginCMD and the start time.
     */
    public void authlogin(String param) throws JSONException {
        this.loginCMD = "sdkcmd_authlogin";
        this.startTime = System.currentTimeMillis();
        int userType = new JSONObject(param).getInt("userType");
        if (userType == 5) {
            PlatformUtil.visitCmd("sdkcmd_switchgoogle", "");
        }else if (userType == 6){
            PlatformUtil.visitCmd("sdkcmd_switchfacebook", "");
        }
    }

    /**
     * Expects a JSON object with string values; it replaces any pending purchase.
     */
    public void setPayInfo(String payInfo) {
        this.payInfo = ApplicationTool.getInstance().getGson().fromJson(payInfo, new TypeToken<HashMap<String, String>>(){}.getType());
    }

    /**
     * The answer comes back as a sdkcmd_call_custom_func_callback reply whose functionName is
     * googlePushToken, which getCustomFunctionInfo turns into sdkcmd_startpush.
     */
    public void getFirebasePushToken() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funcType", "user");
        jsonObject.put("funcName", "googlePushToken");
        PlatformUtil.visitCmd("sdkcmd_call_custom_func_callback",jsonObject.toString());
    }

    /**
     * funcParams is itself a JSON string holding a url field. Links containing "exampleportal" are
     * forwarded to the platform as a custom function; any other link is opened by another app
     * through an ACTION_VIEW intent on the current activity.
     */
    public void checkUrl(String param) throws JSONException {
        JSONObject jsonObject = new JSONObject(param);
        String urlString = jsonObject.getString("funcParams");
        String url = new JSONObject(urlString).getString("url");
        if (url.contains("exampleportal")) {
            PlatformUtil.visitCmd("sdkcmd_call_custom_func",param);
        }else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            UnityPlayer.currentActivity.startActivity(intent);
        }
    }

    /**
     * data must be an integer string; for example "0" gives {"resultCode":0}.
     */
    private String sdkInit(String data) {
        HashMap<String,Object> initMap = new HashMap<>();
        initMap.put("resultCode", Integer.valueOf(data));
        return ApplicationTool.getInstance().getGson().toJson(initMap);
    }

    /**
     * On success, adds the elapsed login time and flattens bind_list into a string of bind types;
     * on failure, wraps the text as {"errorMsg": info}. Any exception while reshaping leaves the
     * raw info as the message.
     */
    private String loginResult(String data,String info) {
        String msg = info;
        try {
            if (data.equals("0")) {
                HashMap<String, Object> customData = new HashMap<>();
                // Example: startTime 1000 and a current time of 4500 give a spendTime of 3500.
                customData.put("spendTime", System.currentTimeMillis() - startTime);
                startTime = 0;
                HashMap<String,Object> loginMap= ApplicationTool.getInstance().getGson().fromJson(info,new TypeToken<HashMap>(){}.getType());
                // customData is nested as a JSON string, not as an object.
                loginMap.put("customData", ApplicationTool.getInstance().getGson().toJson(customData));
                setReportExceptionInfo(loginMap);
                StringBuffer userType = new StringBuffer("1");
                // Example: entries with tp_name "facebook" then "googlegame" give "1,6,5"; unknown
                // names add nothing, and an empty list leaves "1".
                ArrayList<Map> userTypeList = (ArrayList<Map>) loginMap.get("bind_list");
                if (userTypeList.size() > 0) {
                    for (Map userTypeMap : userTypeList) {
                        String type = (String) userTypeMap.get("tp_name");
                        if ("facebook".equals(type)) {
                            //FB
                            userType.append(",6");
                        } else if ("googlegame".equals(type)) {
                            //Google
                            userType.append(",5");
                        }
                    }
                }
                bindUserType = userType.toString();
                // bind_list is replaced by the string, so the game receives "1,6,5" rather than
                // the original array.
                loginMap.put("bind_list", bindUserType);
                msg = ApplicationTool.getInstance().getGson().toJson(loginMap);
            }else {
                HashMap<String, String> errorMsg = new HashMap<>();
                errorMsg.put("errorMsg", info);
                msg = ApplicationTool.getInstance().getGson().toJson(errorMsg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return msg;
    }

    private String sdkPay(String CMDType,String info) {
        HashMap<String , Object> payMap = new HashMap<>();
        payMap.put("functionName",CMDType);
        HashMap<String,Object> map = new HashMap<>();
        map.put("info",info);
        payMap.put("params", map);
        return ApplicationTool.getInstance().getGson().toJson(payMap);
    }

    /**
     * type is the bind type being added, code the SDK result, and info either the user JSON on
     * success or an error text.
     */
    private String bindResult(String type,String code,String info){
        HashMap<String, Object> bindMap = new HashMap<>();
        if ("0".equals(code)) {
            Map<String, Object> userInfoMap = ApplicationTool.getInstance().getGson().fromJson(info, new TypeToken<Map<String , Object>>(){}.getType());
            // Example: bindUserType "1,6" with type "5" becomes "1,6,5"; a type already present is
            // not added twice, and the check is a substring match.
            if (!bindUserType.contains(type)) {
                bindUserType = bindUserType + "," + type;
            }
            bindMap.put("bindUserType", bindUserType);
            bindMap.put("pid", userInfoMap.get("userId"));
            bindMap.put("isGuest",true);
            bindMap.put("userType",1);
            bindMap.put("token","NULL");
        }else if ("-1".equals(code)){
            // Only these two texts map to errorCode -101008; any other "-1" reply carries just the
            // message.
            if ("this account already bind another facebook account".equals(info) || "this account already bind another googlegame account".equals(info)){
                bindMap.put("errorCode",-101008);
            }
        }else {
            bindMap.put("errorCode",code);
        }
        bindMap.put("message",info);
        HashMap<String,Object> map = new HashMap<>();
        map.put("functionName","authBindNoUI");
        map.put("params",bindMap);
        return ApplicationTool.getInstance().getGson().toJson(map);
    }

    /**
     * The first argument is the reply text and the second the result code. errorMsg keeps the
     * original code as a number, while the returned code becomes "-1" for the three listed texts.
     * Example: code "3" with "switch to same account" returns "-1" and
     * {"errorMsg":3,"info":"switch to same account"}.
     */
    private String[] authSwitchAccountResult(String data, String code){
        String msg;
        HashMap<String , Object> switchMap = new HashMap<>();
        switchMap.put("errorMsg", Integer.valueOf(code));
        switchMap.put("info",data);
        if ("switch to same account".equals(data) ||"facebook account not bind".equals(data) || "googlegame account not bind".equals(data)){
            code = "-1";
        }
        msg = ApplicationTool.getInstance().getGson().toJson(switchMap);
        return new String[]{code, msg};
    }

    /**
     * Converts bindUserType into an int array, for example "1,6,5" into [1,6,5]; each part must
     * parse as an integer.
     */
    private String userBindInfo(){
        String[] str = bindUserType.split(",");
        int[] userBindInfo = new int[str.length];
        for (int i = 0; i < str.length; i++) {
            userBindInfo[i] = Integer.valueOf(str[i]);
        }
        HashMap<String , Object> userBindMap = new HashMap<>();
        userBindMap.put("userBindInfo", userBindInfo);
        HashMap<String , Object> bindMap = new HashMap<>();
        bindMap.put("functionName", "getUserBindInfo");
        bindMap.put("params", userBindMap);
        return ApplicationTool.getInstance().getGson().toJson(bindMap);
    }

    /**
     * Answered at once without the SDK; deviceId comes from getUUID.
     */
    private String getUniqueId(){
        HashMap<String , Object> uuidMap = new HashMap<>();
        uuidMap.put("androidId", ApplicationTool.getInstance().getAndroidId(UnityPlayer.currentActivity));
        uuidMap.put("sessionId", ApplicationTool.getInstance().getSessionId());
        uuidMap.put("deviceId", ApplicationTool.getInstance().getUUID(UnityPlayer.currentActivity));
        HashMap<String , Object> uidMap = new HashMap<>();
        uidMap.put("functionName", "getUniqueId");
        uidMap.put("params", uuidMap);
        return ApplicationTool.getInstance().getGson().toJson(uidMap);
    }

    /**
     * info must contain functionName and a params object; otherwise the error is logged and
     * command and message pass through unchanged.
     */
    private String[] getCustomFunctionInfo(String CMDType,String info){
        String msg = info;
        String cmd = CMDType;
        try {
            JSONObject jsonObject = new JSONObject(info);
            String functionName = jsonObject.getString("functionName");
            JSONObject params = jsonObject.getJSONObject("params");
            switch (functionName){
                case "googlePushToken":
                    cmd = "sdkcmd_startpush";
                    msg = params.toString();
                    break;
            }
        }catch (Exception e){
            Log.d("CMDcompatibility","getCustomFunctionInfo: " + e.toString());
        }
        return new String[]{cmd,msg};
    }

    /**
     * Sends a handleReissue request of type iap through the same callback command that the
     * push-token request uses.
     */
    public void handleReissue() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("funcType", "iap");
            jsonObject.put("funcName", "handleReissue");
            PlatformUtil.visitCmd("sdkcmd_call_custom_func_callback", jsonObject.toString());
            if (RSDK.isDebug) {
                Log.d("CMDcompatibility", "===========================handleReissue===========================");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the activity's pause and resume to the reissue timer.
     */
    public void onPause() {
        handleReissueTimer.onPause();
    }

    public void onResume() {
        handleReissueTimer.onResume();
    }

    /**
     * Only userId, model and brand are kept, and each must be a string in the login reply; they
     * stay until a later login replaces them.
     */
    private void setReportExceptionInfo(HashMap<String,Object> loginMap)
    {
        if (loginMap.containsKey("userId"))
        {
            reportExceptionInfo.put("userId", (String) loginMap.get("userId"));
        }
        if (loginMap.containsKey("model"))
        {
            reportExceptionInfo.put("model", (String) loginMap.get("model"));
        }
        if (loginMap.containsKey("brand"))
        {
            reportExceptionInfo.put("brand", (String) loginMap.get("brand"));
        }

    }

    /**
     *判断当前版本是否为双版本（assets 中是否带有 PreBigPackRes 资源）
    */
    public String isTransitionalVersion() {
        // Starts empty, so a failed listing reports false.
        String[] strings = new String[0];
        try {
            strings = UnityPlayer.currentActivity.getAssets().list("PreBigPackRes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean result = strings.length > 0;
        HashMap<String , Object> boolMap = new HashMap<>();
        boolMap.put("result", result);
        HashMap<String,Object> map = new HashMap<>();
        // The reply names the function with a capital I, unlike the request name.
        map.put("functionName","IsTransitionalVersion");
        map.put("params",boolMap);
        return ApplicationTool.getInstance().getGson().toJson(map);
    }

    /**
     *Copy assets 中 PreBigPackRes 下的首个资源包到参数指定的 path 下
    */
    public String copyAssetsToPath(String params){
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(params);
            String path = jsonObject.getString("path");
            String[] strings = UnityPlayer.currentActivity.getAssets().list("PreBigPackRes");
            // Only the first name listed under PreBigPackRes is copied; an empty folder throws
            // here and the reply is false.
            InputStream in = UnityPlayer.currentActivity.getAssets().open(new File("PreBigPackRes/" + strings[0]).getPath());
            File file = new File(path, strings[0]);
            // An existing file at the target is deleted and written again, and missing parent
            // folders are created.
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // A read of 0 bytes falls back to a single-byte read so the loop keeps moving; a
                // -1 from that read ends the copy.
                if (read != 0) {
                    out.write(buffer, 0, read);
                } else {
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    out.write(b);
                }
            }
            out.close();
            in.close();

            // Any failure, including a missing path key, leaves result false; a file partly
            // written before the failure stays on disk.
            result = true;
        }catch (Exception e){
            e.printStackTrace();
        }

        HashMap<String , Object> boolMap = new HashMap<>();
        boolMap.put("result", result);
        HashMap<String,Object> map = new HashMap<>();
        map.put("functionName","copyAssetsToPath");
        map.put("params",boolMap);
        return ApplicationTool.getInstance().getGson().toJson(map);
    }

    /**
     * Code "0" is never reported. Each report overwrites cmd, code and info in the shared map, so
     * the JSON sent holds the latest failure together with the user fields from the last login.
     */
    public void reportException(String cmd,String code,String msg){
        if (code.equals("0")){
            return;
        }
        reportExceptionInfo.put("cmd",cmd);
        reportExceptionInfo.put("code",code);
        reportExceptionInfo.put("info",msg);

        try {
            PlatformUtil.visitCmd("sdk_cmd_report_crash", ApplicationTool.getInstance().getGson().toJson(reportExceptionInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
