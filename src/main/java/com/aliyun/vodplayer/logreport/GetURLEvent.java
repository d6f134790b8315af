/*
 * Writes debug log lines marking the start of fetching a play URL, with the source type, and its
 * end.
 */
package com.aliyun.vodplayer.logreport;

import com.alivc.player.VcPlayerLog;
import com.aliyun.clientinforeport.AlivcEventPublicParam;

/**
 * 获取播放地址的开始/结束事件(只写日志，不上报)。
 */
public class GetURLEvent {
    public static void sendStartEvent(AlivcEventPublicParam publicParam, String sourceType) {
        VcPlayerLog.d("GetURLEvent", "start " + sourceType + " " + publicParam);
    }

    public static void sendEndEvent(AlivcEventPublicParam publicParam) {
        VcPlayerLog.d("GetURLEvent", "end " + publicParam);
    }
}
