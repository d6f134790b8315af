package com.example.administrator.dxuser.fragment;

import android.app.Fragment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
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
     * Sends msg through the IM service unless it holds a sensitive word: type 2 to the account
     * sessionId (a reply to one viewer), any other type to the chat room sessionId.
     *
     * @return false when the text was refused
     */
    public static boolean sensitiveWord(String msg, String sessionId, int type) {
        for (String word : SENSITIVE_WORDS) {
            if (msg.contains(word)) {
                return false;
            }
        }
        if (type == 2) {
            NIMClient.getService(MsgService.class).sendMessage(
                    MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, msg), false);
        } else {
            NIMClient.getService(ChatRoomService.class).sendMessage(
                    ChatRoomMessageBuilder.createChatRoomTextMessage(sessionId, msg), false);
        }
        return true;
    }
}
