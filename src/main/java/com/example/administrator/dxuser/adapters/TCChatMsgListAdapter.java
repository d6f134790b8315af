/*
 * Binds a caller-owned LinkedList of chat-room messages to a ListView: each row shows the sender's
 * nickname, colored by a "sex" value from the message's remote extension, and the content in a
 * short or a long text view. The adapter is also the list's scroll listener. notifyDataSetChanged
 * refreshes the rows, resizes the ListView to fit the newest rows under a 450-pixel cap, and then
 * posts a scroll to the last row. Long-pressing a nickname builds an input dialog prefilled with
 * "@name " and shows it through the Handler. Text sent from that dialog goes to
 * VideoFragment.sensitiveWord together with the sender's account.
 */
package com.example.administrator.dxuser.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.fragment.VideoFragment;
import com.example.administrator.dxuser.views.TCInputTextMsgDialog;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;

import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

/**
 * 聊天列表Adapter
 */
public class TCChatMsgListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Tag for the scroll-state log in notifyDataSetChanged.
     */
    private static String TAG = TCChatMsgListAdapter.class.getSimpleName();
    /**
     * Used as the width bound when rows are measured and as the cap on their summed height.
     */
    private static final int MAXLISTVIEWHEIGHT = 450; // 聊天列表的最大高度（像素）
    private static final int ANIMATORDURING = 8000;
    /**
     * Most rows summed per redraw, counted back from the newest message.
     */
    private static final int ITEMCOUNT = 7; // 列表最多计算的条目个数
    private static final int MAXITEMCOUNT = 50;
    private static final int MAXANIMATORCOUNT = 8;

    private Activity context;
    private ListView mListView;
    private LayoutInflater inflater;
    private LinearLayout layout;
    /**
     * The caller's own list, stored by reference, so its changes show after notifyDataSetChanged.
     */
    private LinkedList<ChatRoomMessage> listMessage;
    /**
     * Set by each redraw; once it reaches the 450 cap, the size check in redrawListViewHeight
     * stops any further resizing.
     */
    private int mTotalHeight;   //记录当前聊天信息的总高度
    /**
     * Written by onScrollStateChanged and read only by the log line.
     */
    private boolean mScrolling = false;  //是否正在滚动
    private TCInputTextMsgDialog mInputTextMsgDialog = null;
    String roomId;
    EnterChatRoomData data;
    int characterType;
    String creator_accid;
    String account;

    /**
     * Stores the arguments as given and registers this adapter as the ListView's scroll listener,
     * which replaces any listener set before.
     */
    public TCChatMsgListAdapter(Activity context, ListView listview,
                                LinkedList<ChatRoomMessage> objects, String roomId, EnterChatRoomData data, int characterType, String account, String creator_accid) {
        this.context = context;
        this.roomId = roomId;
        this.data = data;
        this.characterType = characterType;
        this.creator_accid = creator_accid;
        this.account = account;
        mListView = listview;
        inflater = LayoutInflater.from(context);
        listMessage = objects;
        mListView.setOnScrollListener(this);
    }

    public int getCount() {

        return listMessage.size();
    }


    @Override
    public Object getItem(int position) {
        return listMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a message's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 如果converView为空
        if (convertView == null) {
            // 实例化holder
            holder = new ViewHolder();
            //加载listview每一条的样式
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_msg_item, null);
            holder.sendcontextLong = (TextView) convertView.findViewById(R.id.sendcontextLong);
            holder.sendContext = (TextView) convertView.findViewById(R.id.sendcontext);
            holder.fromNick = (TextView) convertView.findViewById(R.id.FromNick);
            holder.view = convertView.findViewById(R.id.view);
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);

        }
        // Rows with no remote extension keep whatever nickname text and color the view already
        // had.
        ChatRoomMessage item = listMessage.get(position);
        // 昵称和性别取自remoteExtension
        Map<String, Object> map = item.getRemoteExtension();
        if (map != null) {
            // A missing "sex" key becomes the string "null", which is not empty and matches none
            // of "0", "1" or "2", so no color is set.
            String sex = String.valueOf(map.get("sex"));
            // A missing name gives an empty nickname instead of "null".
            String name = Objects.toString(map.get("name"), "");
            holder.fromNick.setText(name);
            if (!TextUtils.isEmpty(sex)) {
                if (sex.equals("1")) {
                    holder.fromNick.setTextColor(context.getResources().getColor(R.color.colorSendName2));
                } else if (sex.equals("2")) {
                    holder.fromNick.setTextColor(context.getResources().getColor(R.color.girl));
                } else if (sex.equals("0")) {
                    holder.fromNick.setTextColor(context.getResources().getColor(R.color.ae));
                }

            }


        }

        // Over 12 characters goes to the long view, otherwise to the short one. Only one of the
        // two is visible at a time. Empty content clears both.
        if (!TextUtils.isEmpty(item.getContent())) {
            if (item.getContent().length() > 12) {
                holder.sendcontextLong.setVisibility(View.VISIBLE);
                holder.sendContext.setVisibility(View.GONE);
                holder.sendcontextLong.setText(item.getContent());
            } else {
                holder.sendContext.setVisibility(View.VISIBLE);
                holder.sendcontextLong.setVisibility(View.GONE);
                holder.sendContext.setText(item.getContent());
            }
        } else {
            holder.sendContext.setText("");
            holder.sendcontextLong.setText("");
        }
        //长按昵称弹出@该用户的输入框。
        holder.fromNick.setTag(position);
        holder.fromNick.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int sendPosition = (Integer) v.getTag();
                showInputMsgDialog(sendPosition);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Does nothing if the message has no remote extension or no name; otherwise it creates a new
     * dialog on each call.
     */
    private void showInputMsgDialog(int sendPosition) {
        ChatRoomMessage item = listMessage.get(sendPosition);
        //这里的content是不需要的，我们需要的是remoteExtension的值。
        Map<String, Object> map = item.getRemoteExtension();
        if (map != null) {

            String name = Objects.toString(map.get("name"), "");

            if (!TextUtils.isEmpty(name)) {
                Log.e("name", name);
                mInputTextMsgDialog = new TCInputTextMsgDialog("@" + name + " ", context, R.style.InputDialog);
                // The thread only posts message 1; the Handler then sizes and shows the dialog on
                // its own looper thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }).start();
                mInputTextMsgDialog.setmOnTextSendListener(new TCInputTextMsgDialog.OnTextSendListener() {
                    @Override
                    public void onTextSend(String msg, boolean tanmuOpen) {
                        if (listMessage.size() > 0) {
                            // The account is read at send time, at the position captured when the
                            // dialog was opened.
                            String SessionId = (listMessage.get(sendPosition)).getFromAccount();
                            VideoFragment.sensitiveWord(msg, SessionId, 2);
                        }
                    }
                });
            }
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    WindowManager m = context.getWindowManager();
                    Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
                    android.view.WindowManager.LayoutParams p = mInputTextMsgDialog
                            .getWindow().getAttributes(); // 获取对话框当前的参数值
                    // Stretches the dialog to the full screen width, and the soft-input mode below
                    // opens the keyboard along with it.
                    p.width = d.getWidth(); // 宽度设置为屏幕宽度
                    mInputTextMsgDialog.getWindow().setAttributes(p); // 设置生效
                    mInputTextMsgDialog.setCancelable(true);
                    mInputTextMsgDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    mInputTextMsgDialog.show();
                    break;
            }
        }
    };

    // 重新绘制ListView高度
    // 1.计算真实item累计高度
    // 2.重新设置高度
    private void redrawListViewHeight() {
        int totalHeight = 0;
        int start = 0;
        int lineCount = 0;

        if ((listMessage.size() > 0) && (mTotalHeight < MAXLISTVIEWHEIGHT)) {
            // 从最后一条往前最多计算ITEMCOUNT个，超过最大高度即停止
            for (int i = listMessage.size() - 1; i >= start && lineCount < ITEMCOUNT; i--, lineCount++) {
                // A null convertView makes getView inflate a fresh, unattached row just for
                // measuring.
                View listItem = getView(i, null, mListView);
                // 对于动态添加的View要调用此方法才会根据数据更新绘制
                listItem.measure(View.MeasureSpec.makeMeasureSpec(
                        MAXLISTVIEWHEIGHT, View.MeasureSpec.AT_MOST), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();

                // break skips the loop's lineCount++, so it is counted here: lineCount stays the
                // number of rows measured. With 100 px rows, the fifth row gives 500, which is
                // capped to 450 with lineCount 5, so four dividers are added.
                if (totalHeight > MAXLISTVIEWHEIGHT) {
                    totalHeight = MAXLISTVIEWHEIGHT;
                    lineCount++;
                    break;
                }
            }

            mTotalHeight = totalHeight;

            // setLayoutParams requests a new layout, so the changed height takes effect.
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = totalHeight
                    + (mListView.getDividerHeight() * (lineCount - 1));
            mListView.setLayoutParams(params);


        }

    }

    @Override
    public void notifyDataSetChanged() {
        Log.v(TAG, "notifyDataSetChanged->scroll: " + mScrolling);
        super.notifyDataSetChanged();

        // 重新调整高度，显示最后一行
        redrawListViewHeight();
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mListView.getCount() - 1);
            }
        });
    }

    /**
     * The view field is filled in getView but is not read in this adapter.
     */
    static class ViewHolder {
        public TextView sendContext;// 消息内容
        public TextView sendcontextLong;
        public TextView fromNick;// 发送消息者昵称
        View view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mScrolling = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mScrolling = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    class AnimatorInfo {
        long createTime;

        public AnimatorInfo(long uTime) {
            createTime = uTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
