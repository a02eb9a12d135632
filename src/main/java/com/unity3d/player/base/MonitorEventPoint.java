/*
 * Lists tracked startup, lifecycle and player events; each constant pairs a descriptive label with
 * a numeric string code. getEventPoint turns a code back into its constant.
 * NetworkConnectChangedReceiver sends SWITCHNET when connectivity changes.
 */
package com.unity3d.player.base;

public enum MonitorEventPoint {
    //AndroidUnity事件
    ATTACHBASECONTEXT("Application.attachBaseContext结束", "1"),
    APPLICATIONONCREATEBEGIN("Application.oncreate开始", "2"),
    GSDKINITBEGIN("gsdk初始化开始", "3"),
    APPLICATIONONCREATEEND("Application.oncreate结束", "4"),
    RSDKINITBEGIN("rsdk初始化开始", "5"),
    RSDKINITCOMPLETE("rsdk初始化完成", "6"),
    ONCREATEEND("activity.onCreate结束", "7"),
    GSDKINITEND("gsdk初始化结束", "8"),
    //玩家事件
    ONSTART("activity.onStart", "50"),
    ONRESUME("activity.onResume", "51"),
    ONWINDOWFOCUSCHANGED("通知Unity焦点更改", "52"),
    ONNEWINTENT("activity.onNewIntent", "53"),
    ONDESTROY("activity.onDestroy", "54"),
    ONPAUSE("activity.onPause", "55"),
    ONRESTART("activity.onRestart", "56"),
    ONSTOP("activity.onStop", "57"),
    ONSAVEINSTANCESTATE("activity.onSaveInstanceState", "58"),
    ONUNITYPLAYERUNLOADED("UnityPlayer处于暂停状态并卸载所有场景", "59"),
    ONUNITYPLAYERQUITTED("当Unity玩家停止杀死进程时", "60"),
    ONLOWMEMORY("低内存回调", "61"),
    ONCONFIGURATIONCHANGED("布局正确打开", "62"),
    ONTOUCHBACK("玩家点击返回", "63"),
    ONTOUCHEVENT("玩家点击事件", "64"),
    SWITCHNET("切换网络", "65");

    //方法名-埋点值
    private final String eventName;
    private final String eventValue;

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    private MonitorEventPoint(String eventName, String eventValue) {
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    /**
     * Scans values() in order and returns null when no constant has the code, including for a null
     * argument.
     */
    public static MonitorEventPoint getEventPoint(String eventValue) {
        for (MonitorEventPoint i : MonitorEventPoint.values()) {
            if (i.eventValue.equals(eventValue)) {
                return i;
            }
        }
        return null;
    }
}
