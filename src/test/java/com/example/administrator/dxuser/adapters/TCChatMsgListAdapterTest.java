/*
 * Tests the chat-room message list and its reply dialog without the IM service. A Robolectric
 * shadow of NIMClient hands out proxies that only record sent messages. setUp builds a fresh list
 * and adapter over the shared `messages` list; each test fills it and calls notifyDataSetChanged
 * before binding rows. The tests check nick colours by sex, the short or long text view, the
 * list's own height, reply-by-long-press, and that blank text is refused.
 */
package com.example.administrator.dxuser.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.fragment.VideoFragment;
import com.example.administrator.dxuser.views.TCInputTextMsgDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** The IM service can't run on the JVM: a shadow of NIMClient records what would be sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TCChatMsgListAdapterTest.ShadowNIMClient.class, instrumentedPackages = "com.netease.nimlib.sdk")
public class TCChatMsgListAdapterTest {

    /**
     * Robolectric replaces NIMClient's static getService with the method below, because the config
     * instruments the nimlib package.
     */
    @Implements(NIMClient.class)
    public static class ShadowNIMClient {
        /**
         * Static, so it outlives each test instance and must be cleared before each test.
         */
        static final List<IMMessage> sent = new ArrayList<>();

        @Implementation
        @SuppressWarnings("unchecked")
        protected static <T> T getService(Class<T> service) {
            // Any service interface gets a dynamic proxy whose every call returns null. It
            // therefore only suits calls that return void or an object, since a primitive return
            // value would make the proxy throw.
            return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, (proxy, method, args) -> {
                if (method.getName().equals("sendMessage")) {
                    // The first argument of sendMessage is taken as the message and kept, so tests
                    // can read what would have gone out.
                    sent.add((IMMessage) args[0]);
                }
                return null;
            });
        }
    }

    private Activity activity;
    private ListView listView;
    private final LinkedList<ChatRoomMessage> messages = new LinkedList<>();
    private TCChatMsgListAdapter adapter;

    @Before
    public void setUp() {
        // Clears messages recorded by an earlier test in the same JVM.
        ShadowNIMClient.sent.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        listView = new ListView(activity);
        // Height starts at 0, and the tests expect the adapter itself to set a positive height
        // once rows exist.
        root.addView(listView, new LinearLayout.LayoutParams(300, 0));
        activity.setContentView(root);
        // The room id matches the one used by message(), and the adapter keeps the same `messages`
        // list the tests fill later.
        adapter = new TCChatMsgListAdapter(activity, listView, messages, "room1", null, 0, "me", "anchor");
        listView.setAdapter(adapter);
    }

    /**
     * Builds a text message in room1 from the given account, with the sender's name and sex in the
     * remote extension under "name" and "sex". The nick text and colour checked below come from
     * these two keys.
     */
    private ChatRoomMessage message(String account, String name, String sex, String text) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage("room1", text);
        message.setFromAccount(account);
        Map<String, Object> extension = new HashMap<>();
        extension.put("name", name);
        extension.put("sex", sex);
        message.setRemoteExtension(extension);
        return message;
    }

    @Test
    public void showsMessagesAndSizesTheList() {
        // Sex "1", "2" and "0" are expected to give colours colorSendName2, girl and ae in turn.
        messages.add(message("a1", "小明", "1", "你好"));
        // The long text is expected to switch the row to the sendcontextLong view and hide
        // sendcontext; the short one does the opposite.
        messages.add(message("a2", "小红", "2", "这是一条超过十二个字的很长很长的消息"));
        messages.add(message("a3", "路人", "0", "嗯"));
        adapter.notifyDataSetChanged();

        View first = adapter.getView(0, null, listView);
        assertEquals("小明", ((TextView) first.findViewById(R.id.FromNick)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorSendName2), ((TextView) first.findViewById(R.id.FromNick)).getCurrentTextColor());
        assertEquals(View.VISIBLE, first.findViewById(R.id.sendcontext).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.sendcontextLong).getVisibility());
        // Reuses the first row as convertView, so both visibilities must be reset on rebind.
        View second = adapter.getView(1, first, listView);
        assertEquals(activity.getResources().getColor(R.color.girl), ((TextView) second.findViewById(R.id.FromNick)).getCurrentTextColor());
        assertEquals(View.VISIBLE, second.findViewById(R.id.sendcontextLong).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.sendcontext).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.ae),
                ((TextView) adapter.getView(2, null, listView).findViewById(R.id.FromNick)).getCurrentTextColor());

        // Height after three rows, kept as a baseline for the growth check below.
        int height = listView.getLayoutParams().height;
        assertTrue("height " + height, height > 0);
        for (int i = 0; i < 30; i++) {
            messages.add(message("a" + i, "n" + i, "1", "第" + i + "条"));
        }
        adapter.notifyDataSetChanged();
        // With 33 messages, the height must grow past the baseline but stay within 450 px plus six
        // divider heights.
        assertTrue(listView.getLayoutParams().height <= 450 + 6 * listView.getDividerHeight());
        assertTrue(listView.getLayoutParams().height > height);
    }

    @Test
    public void longPressOnNickRepliesToTheSender() {
        messages.add(message("acc-7", "小红", "2", "在吗"));
        adapter.notifyDataSetChanged();
        View row = adapter.getView(0, null, listView);
        // The long press on the nick is expected to open a TCInputTextMsgDialog. That may happen
        // through a posted task, so the main looper is idled until it shows or 5 seconds pass.
        row.findViewById(R.id.FromNick).performLongClick();
        long end = System.currentTimeMillis() + 5000;
        while (!(ShadowDialog.getLatestDialog() instanceof TCInputTextMsgDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        TCInputTextMsgDialog dialog = (TCInputTextMsgDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is expected to span the full display width.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), dialog.getWindow().getAttributes().width);
        EditText input = (EditText) dialog.findViewById(R.id.et_input_message);
        // The input is pre-filled with "@", the sender's name and a space.
        assertEquals("@小红 ", input.getText().toString());

        input.setText("@小红 你好");
        // Sending must close the dialog and send exactly one P2P message. Its session id is the
        // sender's account "acc-7", not the chat room, and its content is the typed text.
        dialog.findViewById(R.id.btn_send).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, ShadowNIMClient.sent.size());
        IMMessage sent = ShadowNIMClient.sent.get(0);
        assertEquals("acc-7", sent.getSessionId());
        assertEquals(SessionTypeEnum.P2P, sent.getSessionType());
        assertEquals("@小红 你好", sent.getContent());
    }

    @Test
    public void refusesEmptyTextsAndSensitiveWords() {
        // Built directly rather than through a long press, so its listener can be swapped for one
        // that collects what it would send.
        TCInputTextMsgDialog dialog = new TCInputTextMsgDialog("", activity, R.style.InputDialog);
        List<String> got = new ArrayList<>();
        dialog.setmOnTextSendListener((msg, tanmuOpen) -> got.add(msg));
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_input_message)).setText("   ");
        dialog.findViewById(R.id.btn_send).performClick();
        assertTrue(got.isEmpty());
        assertTrue(dialog.isShowing());

        // A text caught by sensitiveWord must not be sent through the IM service.
        VideoFragment.sensitiveWord("加我微信", "acc-1", 2);
        assertTrue(ShadowNIMClient.sent.isEmpty());
    }
}
