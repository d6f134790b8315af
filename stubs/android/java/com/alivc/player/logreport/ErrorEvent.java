package com.alivc.player.logreport;

import com.alivc.player.VcPlayerLog;
import com.aliyun.clientinforeport.AlivcEventPublicParam;

/**
 * Stand-in for the player engine's error event: the analytics service is not rebuilt, so the event
 * is only logged.
 */
public class ErrorEvent {

    public static class ErrorEventArgs {
        public int error_code;
        public String error_msg;
        public long videoTimeStampMs;
        public String servier_requestID;
    }

    public static void sendEvent(ErrorEventArgs args, AlivcEventPublicParam publicParam) {
        VcPlayerLog.w("ErrorEvent", "code = " + args.error_code + ", msg = " + args.error_msg
                + ", at = " + args.videoTimeStampMs + ", requestId = " + args.servier_requestID + ", " + publicParam);
    }
}
