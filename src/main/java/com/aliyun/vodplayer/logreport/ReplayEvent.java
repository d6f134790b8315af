/*
 * Logs at debug level whether a replay ended in success, with the public parameters.
 */
package com.aliyun.vodplayer.logreport;

import com.alivc.player.VcPlayerLog;
import com.aliyun.clientinforeport.AlivcEventPublicParam;

/**
 * 重播结果事件(只写日志，不上报)。
 */
public class ReplayEvent {
    public static void sendEndEvent(AlivcEventPublicParam publicParam, boolean success) {
        VcPlayerLog.d("ReplayEvent", "end success = " + success + " " + publicParam);
    }
}
