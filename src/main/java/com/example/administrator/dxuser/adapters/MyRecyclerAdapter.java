/*
 * RecyclerView adapter that binds LiveTelecastList items into adapter_livetelecastlist_item rows
 * with viewer count, title, subhead, cover and a status icon. The style given at construction
 * decides how the status type is read. Style 1 expects the codes "0", "1" and "2"; style 2 expects
 * the labels 未开始 (not started), 回放 (replay) and 直播中 (live). Each bind also posts a call to the
 * row's FlowLikeView. When an OnItemClickListener is set, each bind forwards click and long-click
 * positions to it.
 */
package com.example.administrator.dxuser.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.beans.LiveTelecastList;
import com.example.administrator.dxuser.utlis.ScoreUtils;
import com.example.administrator.dxuser.views.FlowLikeView;

import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
    private List<LiveTelecastList> mCitiesDatas;

    private LayoutInflater inflater;

    private Context context;
    /**
     * Only 1 and 2 are handled; any other value leaves the status icon and count visibility
     * untouched.
     */
    int style;


    public MyRecyclerAdapter(Context context, List<LiveTelecastList> mCitiesDatas, int style) {
        this.context = context;
        this.mCitiesDatas = mCitiesDatas;
        this.style = style;
        this.inflater = LayoutInflater.from(context);
    }

    public int getItemCount() {
        return mCitiesDatas.size();
    }


    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        LiveTelecastList liveTelecastList = mCitiesDatas.get(position);
        // Count plus 观看, so 35 gives "35观看".
        holder.tv_peopleNummber.setText(liveTelecastList.getPeopleNummber() + "观看");
        holder.tv_tittle.setText(liveTelecastList.getTitle());
        holder.tv_hint.setText(liveTelecastList.getSubhead());
        String path = liveTelecastList.getImg();
        // Reloads the cover only when the tag differs from the path; a null path from getImg
        // throws a NullPointerException.
        if (!path.equals((holder.iv_image).getTag())) {
            holder.iv_image.setTag(null);
            ScoreUtils.loadIntoUseFitWidthnoImage(context, path, R.mipmap.yujiazai, holder.iv_image);
        }


        String type = liveTelecastList.getType();
        if (style == 2) {
            // Separate ifs: an unmatched label keeps the icon and visibility that a recycled
            // holder already had.
            if (type.equals("未开始")) {
                holder.iv_liveStauts.setImageResource(R.drawable.icon_live_wait_disabled);
                holder.tv_peopleNummber.setVisibility(View.GONE);
            }
            if (type.equals("回放")) {
                holder.iv_liveStauts.setImageResource(R.drawable.icon_live_back_disable);
                holder.tv_peopleNummber.setVisibility(View.GONE);
            }
            if (type.equals("直播中")) {
                holder.iv_liveStauts.setImageResource(R.drawable.icon_living_disabled);
                holder.tv_peopleNummber.setVisibility(View.VISIBLE);
            }
        }
        if (style == 1) {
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
        }
		// post defers addLikeView to the UI thread's queue until after this bind returns; it runs
		// on every bind, including rebinds of a recycled holder.
		holder.mHeartLayout.post(new Runnable() {
			@Override
			public void run() {
				holder.mHeartLayout.addLikeView();
			}
		});


        // Stores the position on the item view's tag.
        holder.itemView.setTag(position);

        // Listeners are attached only if one was set before this bind; setting one later affects
        // only rows bound afterwards. The clicks report the position captured at bind time.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(position);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }


    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflating against the parent keeps the item root's XML width and height.
        view = inflater.inflate(R.layout.adapter_livetelecastlist_item, parent, false);

        return new MyViewHolder(view);
    }


    /**
     * Looks up the row's views once, when RecyclerView creates the holder, so binds only set
     * values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout ll_go;

        ImageView iv_give;
        ImageView iv_image;
        private TextView tv_peopleNummber;
        private TextView tv_tittle;
        private TextView tv_hint;
        ImageView iv_liveStauts;
        FlowLikeView mHeartLayout;


        public MyViewHolder(View concertView) {
            super(concertView);
            ll_go = (RelativeLayout) concertView.findViewById(R.id.ll_go);
            iv_image = (ImageView) concertView
                    .findViewById(R.id.iv_image);
            tv_peopleNummber = (TextView) concertView
                    .findViewById(R.id.tv_peopleNummber);
            tv_tittle = (TextView) concertView
                    .findViewById(R.id.tv_tittle);
            tv_hint = (TextView) concertView
                    .findViewById(R.id.tv_hint);

            iv_liveStauts = (ImageView) concertView
                    .findViewById(R.id.iv_liveStauts);
            mHeartLayout = (FlowLikeView) concertView.findViewById(R.id.heart_layout);

        }
    }

    /**
     * Receives the adapter position of a tapped or long-pressed row.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
