/*
 * Lists the given name strings in adapter_city_item rows, reusing rows through a ViewHolder kept
 * as the row's tag. With type 1 it shows the check mark only on the row at
 * PersonalSettingsActivity.CITYSELECTPOSITION. It also records that row's name in a static field
 * read through Location().
 */
package com.example.administrator.dxuser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.activitys.PersonalSettingsActivity;
import com.example.administrator.dxuser.beans.City;

import java.util.List;

public class CityListViewAdapter extends BaseAdapter {
    private List<String> mCitiesDatas;

    private LayoutInflater inflater;

    private Context context;
    int type;

    public CityListViewAdapter(Context context, List<String> mCitiesDatas, int type) {
        this.context = context;
        // Keeps the caller's list by reference, so its size and contents drive getCount and
        // getView directly.
        this.mCitiesDatas = mCitiesDatas;
        this.type = type;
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

    public class ViewHolder {
        private TextView name;
        private ImageView imageView1;
    }

    /**
     * Static, so shared by all instances of this adapter; it changes only when the selected row is
     * bound and is null until then.
     */
    private static String location;

    @Override
    public View getView(final int position, View concertView, ViewGroup
            parent) {
        ViewHolder holder = null;
        if (concertView == null) {
            concertView = inflater
                    .inflate(R.layout.adapter_city_item, parent, false);
            holder = new ViewHolder();
            holder.imageView1 = (ImageView) concertView.findViewById(R.id.iv_check);
            holder.name = (TextView) concertView
                    .findViewById(R.id.tv_name);
            concertView.setTag(holder);
        } else {
            holder = (ViewHolder) concertView.getTag();
        }
        // Any other type leaves the check image as the layout or a recycled row left it.
        if (type == 1) {
            //判断勾是否显示的核心代码
            if (position == PersonalSettingsActivity.CITYSELECTPOSITION) {
                City.checkItem(true, holder.imageView1);
                location = mCitiesDatas.get(position).toString();

            } else {
                City.checkItem(false, holder.imageView1);
            }
        }

        holder.name.setText(mCitiesDatas.get(position).toString());
        // Tags the check image with this row's position.
        holder.imageView1.setTag(position);
        return concertView;
    }

    /**
     * Returns the name recorded by the latest bind of the selected row, or null if none has been
     * bound.
     */
    public static String Location() {
        return location;
    }
}
