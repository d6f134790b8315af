package com.example.administrator.dxuser.fragment;

import android.app.Fragment;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 直播间。Only its chat sending is part of this project.
 */
public class VideoFragment extends Fragment {

    /** The words a name may not hold (PersonalSettingsActivity) may not be sent in the chat either. */
    private static final String[] SENSITIVE_WORDS = {"大熊", "翡翠", "weixin", "微信"};

    /**
     * Sends msg through the IM service to the account sessionId (type 2: a reply to one viewer)
     * unless it holds a sensitive word. Without a started IM service (NIMClient.init) nothing is sent.
     */
    public static void sensitiveWord(String msg, String sessionId, int type) {
        // Case-sensitive substring match. One hit drops the message silently, and the caller is
        // not told. msg must not be null.
        for (String word : SENSITIVE_WORDS) {
            if (msg.contains(word)) {
                return;
            }
        }
        try {
            // sessionId is always used as a P2P account. type only appears in the log line below.
            NIMClient.getService(MsgService.class).sendMessage(
                    MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, msg), false);
        } catch (IllegalStateException e) {
            // The failure is only logged; the caller gets no sign that nothing was sent.
            Log.e("VideoFragment", "IM service not started, message to " + sessionId + " type " + type + " not sent", e);
        }
    }
}
