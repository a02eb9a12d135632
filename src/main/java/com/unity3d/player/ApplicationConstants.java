/*
 * Holds command identifiers and parameter names as compile-time string constants for the package,
 * covering commands such as login, pay, push token, ad capping, web view, debug output and init;
 * the final class with a private constructor is only a holder for these fields.
 */
package com.unity3d.player;

/**
 * 应用信息常量
 *
 */
public final class ApplicationConstants{


    // 配表信息 指令信息
    public static final String APPLICATION_CMD_CUSTOMFUNC = "sdkcmd_call_custom_func";
    /**
     * Synchronous counterpart of APPLICATION_CMD_CUSTOMFUNC; callers tell the two apart only by
     * this longer string.
     */
    public static final String APPLICATION_CMD_CUSTOMFUNCSYNC = "sdkcmd_call_custom_func_synchronous";
    /**
     * Command to remove the splash view.
     */
    public static final String APPLICATION_CMD_REMOVESPLASHVIEW = "sdkcmd_removesplashview";
    // test cmd
    public static final String TEST_CMD = "hcTest";

    //重启应用
    public static final String APPLICATION_CMD_RESTART = "restart_Application";

    //崩溃测试
    public static final String APPLICATION_CMD_CALLCRASHTEST = "calllCrashTest";

    //登录
    public static final String SDK_CMD_LOGIN = "sdkcmd_login";

    //支付
    public static final String SDK_CMD_PAY = "sdkcmd_pay";

    //获取内存数据
    public static final String APPLICATION_CMD_GETAPPMEMORY = "get_app_memory";

    //获取手机电量、运营商等数据
    public static final String APPLICATION_CMD_GETDEVICESINFO = "get_devices_info";

    //获取运行状态，判断是否第一次打开
    public static final String APPLICATION_CMD_ISTHROUGHNOVICEGUIDANCE = "sdkcmd_isThroughNoviceGuidance";

    //获取PushToken
    public static final String APPLICATION_CMD_GETPUSHTOKEN = "sdkcmd_startpush";

    //广告
    public static final String SDK_CMD_IS_AD_CAPPED = "sdk_cmd_is_ad_capped";
    public static final String SDK_CMD_OPEN_WEBVIEW = "sdk_cmd_open_webview";

    //唤醒推送,获取接受的推送内容
    public static final String APPLICATION_CMD_PUSHMESSAGECONTENT = "sdkcmd_pushMessageContent";

    //DebugUtils输出设置
    public static final String SDK_CMD_SETDEBUG = "sdkcmd_set_debug";

    //发送客服消息
    public static final String APPLICATION_CMD_HELPSHIFT = "sdkcmd_helpshiftNewMessage";

    /**
     * Authorised-login command, separate from SDK_CMD_LOGIN.
     */
    public static final String SDK_CMD_AUTHLOGIN = "sdkcmd_authlogin";

    // CP定义 渠道指令参数名
    public static final String PUSH_MESSAGE_DATA = "pushMessageData";

    /**
     * Initialisation command.
     */
    public static final String SDK_CMD_INIT = "sdkcmd_init";

    /**
     * Parameter name rather than a command, used alongside PUSH_MESSAGE_DATA; its value is the
     * plain key "origin".
     */
    public static final String PUSH_MESSAGE_HELPSHIFT = "origin";

    private ApplicationConstants() {
        // This utility class is not publicly instantiable
    }


}
