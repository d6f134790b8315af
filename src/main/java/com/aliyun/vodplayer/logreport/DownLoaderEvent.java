/*
 * Logs download lifecycle events at debug level through VcPlayerLog and sends them nowhere else.
 * Each method formats its arguments and the public parameter object into one line tagged
 * DownLoaderEvent. The two nested argument classes are plain mutable holders filled in by the
 * caller.
 */
package com.aliyun.vodplayer.logreport;

import com.alivc.player.VcPlayerLog;
import com.aliyun.clientinforeport.AlivcEventPublicParam;

/**
 * 下载的开始/停止/完成/失败/删除事件(只写日志，不上报)。
 */
public class DownLoaderEvent {
    private static final String TAG = "DownLoaderEvent";

    public static class DownLoaderStartEventArgs {
        public boolean encrypted;
        public String definition;
        public boolean continue_download;
    }

    public static class DownLoaderErrorEventArgs {
        public int error_code;
        public String error_msg;
    }

    public static void sendStartEvent(DownLoaderStartEventArgs args, AlivcEventPublicParam publicParam) {
        // publicParam is joined through its toString(), so it prints as "null" when absent.
        VcPlayerLog.d(TAG, "start " + args.definition + " encrypted = " + args.encrypted
                + " continue = " + args.continue_download + " " + publicParam);
    }

    public static void sendStopEvent(AlivcEventPublicParam publicParam) {
        VcPlayerLog.d(TAG, "stop " + publicParam);
    }

    public static void sendFinishEvent(AlivcEventPublicParam publicParam) {
        VcPlayerLog.d(TAG, "finish " + publicParam);
    }

    public static void sendErrorEvent(DownLoaderErrorEventArgs args, AlivcEventPublicParam publicParam) {
        VcPlayerLog.d(TAG, "error " + args.error_code + " " + args.error_msg + " " + publicParam);
    }

    public static void sendRemoveEvent(boolean finished, AlivcEventPublicParam publicParam) {
        VcPlayerLog.d(TAG, "remove finished = " + finished + " " + publicParam);
    }
}
