/*
 * Logs the start and end of a quality switch at debug level; the end line shows the switch as
 * "from -> to".
 */
package com.aliyun.vodplayer.logreport;

import com.alivc.player.VcPlayerLog;
import com.aliyun.clientinforeport.AlivcEventPublicParam;

/**
 * 切换清晰度的开始/结束事件(只写日志，不上报)。
 */
public class SwitchDefinitionEvent {
    public static void sendStartEvent(AlivcEventPublicParam publicParam) {
        VcPlayerLog.d("SwitchDefinitionEvent", "start " + publicParam);
    }

    public static void sendEndEvent(AlivcEventPublicParam publicParam, String fromQuality, String toQuality) {
        VcPlayerLog.d("SwitchDefinitionEvent", "end " + fromQuality + " -> " + toQuality + " " + publicParam);
    }
}
