/*
 * Binds each LiveTelecastList item into adapter_livetelecastlist_item rows: viewer count, title,
 * subhead, cover image and a status icon. Rows are reused through a ViewHolder stored as the row's
 * tag, so views are looked up only when a row is first inflated. The status type "0", "1" or "2"
 * picks the waiting, replay or live icon, and only "2" shows the viewer count. A Handler redraws
 * the list on message 0.
 */
package com.example.administrator.dxuser.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.beans.LiveTelecastList;
import com.example.administrator.dxuser.utlis.ScoreUtils;
import com.example.administrator.dxuser.views.FlowLikeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveTelecastListAdapter extends BaseAdapter {
    private List<LiveTelecastList> mCitiesDatas;

    private LayoutInflater inflater;

    private Context context;
    int type;
    private Timer mTimer = new Timer();


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public LiveTelecastListAdapter(Context context, List<LiveTelecastList> mCitiesDatas) {
        this.context = context;
        // Keeps the given list by reference, so later changes to it show after
        // notifyDataSetChanged.
        this.mCitiesDatas = mCitiesDatas;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mCitiesDatas.size();
    }

    public Object getItem(int position) {

        return mCitiesDatas.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    /**
     * Filled once per inflated row so recycled rows skip findViewById.
     */
    public class ViewHolder {
        RelativeLayout ll_go;
        ImageView iv_give, iv_image;

        private TextView tv_peopleNummber;
        private TextView tv_tittle;
        private TextView tv_hint;
        ImageView iv_liveStauts;
        FlowLikeView mHeartLayout;


    }

    private ArrayList<Bitmap> mList;

    @Override
    public View getView(final int position, View concertView, ViewGroup
            parent) {
        ViewHolder holder = null;
        if (concertView == null) {
            concertView = inflater
                    .inflate(R.layout.adapter_livetelecastlist_item, parent, false);
            holder = new ViewHolder();
            holder.ll_go = (RelativeLayout) concertView.findViewById(R.id.ll_go);
            holder.iv_image = (ImageView) concertView
                    .findViewById(R.id.iv_image);
            holder.tv_peopleNummber = (TextView) concertView
                    .findViewById(R.id.tv_peopleNummber);
            holder.tv_tittle = (TextView) concertView
                    .findViewById(R.id.tv_tittle);
            holder.tv_hint = (TextView) concertView
                    .findViewById(R.id.tv_hint);
            holder.iv_liveStauts = (ImageView) concertView
                    .findViewById(R.id.iv_liveStauts);
            holder.mHeartLayout = (FlowLikeView) concertView.findViewById(R.id.heart_layout);
            concertView.setTag(holder);
        } else {
            holder = (ViewHolder) concertView.getTag();
        }

        LiveTelecastList liveTelecastList = mCitiesDatas.get(position);
        // Appends 观看 ("watch") to the count, so 120 is shown as "120观看".
        holder.tv_peopleNummber.setText(liveTelecastList.getPeopleNummber() + "观看");
        holder.tv_tittle.setText(liveTelecastList.getTitle());
        holder.tv_hint.setText(liveTelecastList.getSubhead());
        String path = liveTelecastList.getImg();
        // The cover is reloaded only when the image view's tag differs from the item's path. A
        // null path throws here, so every item needs an image path.
        if (!path.equals((holder.iv_image).getTag())) {
            holder.iv_image.setTag(null);
            ScoreUtils.loadIntoUseFitWidthnoImage(context, path, R.drawable.ic_launcher, holder.iv_image);
        }

        // The three checks are independent. A type outside "0" to "2" changes neither the icon nor
        // the count's visibility, keeping what the layout or a recycled row set, and a null type
        // throws.
        String type = liveTelecastList.getType();
        if (type.equals("0")) {
            holder.iv_liveStauts.setImageResource(R.drawable.icon_live_wait_disabled);
            holder.tv_peopleNummber.setVisibility(View.GONE);
        }
        if (type.equals("1")) {
            holder.iv_liveStauts.setImageResource(R.drawable.icon_live_back_disable);
            holder.tv_peopleNummber.setVisibility(View.GONE);
        }
        if (type.equals("2")) {
            holder.iv_liveStauts.setImageResource(R.drawable.icon_living_disabled);
            holder.tv_peopleNummber.setVisibility(View.VISIBLE);
        }

        return concertView;
    }
}
