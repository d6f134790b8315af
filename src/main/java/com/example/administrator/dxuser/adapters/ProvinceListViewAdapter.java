/*
 * Lists the given name strings in adapter_city_item rows, reusing rows through a ViewHolder kept
 * as the row's tag. With type 1, City.checkItem checks only the row at
 * PersonalSettingsActivity.SELECTPOSITION. That row's name goes into a static field read via
 * Location(), separate from the one in CityListViewAdapter.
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

import java.util.ArrayList;
import java.util.List;

public class ProvinceListViewAdapter extends BaseAdapter {
    /**
     * The initial empty list is replaced by the constructor's argument, which is kept by
     * reference.
     */
    private List<String> icons = new ArrayList<String>();

    private LayoutInflater inflater;

    private Context context;
    int type;
    public ProvinceListViewAdapter(Context context, List<String> icons,int type) {
        this.context = context;
        this.icons = icons;
        this.type=type;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return icons.size();
    }

    public Object getItem(int position) {

        return icons.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    public class ViewHolder {
        private TextView name;
        private ImageView imageView1;
    }
    /**
     * Static and shared by every instance; set only when the selected row is bound and null before
     * that.
     */
    private static String  location;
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
        // Other type values leave the check image as the layout or a recycled row left it.
        if(type==1) {

            if (position == PersonalSettingsActivity.SELECTPOSITION) {
                City.checkItem(true, holder.imageView1);
                location =icons.get(position).toString();
            } else {
                City.checkItem(false, holder.imageView1);
            }
        }

        holder.name.setText(icons.get(position).toString());
        // Tags the check image with this row's position.
        holder.imageView1.setTag(position);
        return concertView;
    }
    /**
     * Returns the latest recorded selected name, or null.
     */
    public static String Location(){
        return location;
    }
}
