/*
 * Maps the string codes "1" and "2" to action constants, and getEventAction reverses that mapping.
 */
package com.unity3d.player.base;

public enum MonitorEventAction {
    //接入点动作
    FirstEventAction("1"),
    SECONDEventAction("2");

    //埋点值
    private final String eventAction;

    public String getValue(){
        return eventAction;
    }
    private MonitorEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    /**
     * Scans the constants in order and returns null for an unknown code, including a null
     * argument.
     */
    public static MonitorEventAction getEventAction(String eventAction){
        for(MonitorEventAction i: MonitorEventAction.values()){
            if(i.eventAction.equals(eventAction)){
                return i;
            }
        }
        return null;
    }
}
