/*
 * Holds a city's name and group-selection flag, plus a static helper that sets a check icon to
 * match a selection state.
 */
package com.example.administrator.dxuser.beans;

import android.widget.ImageView;

import com.example.administrator.dxuser.R;

public class City {
    private String name;
    private boolean isGroupSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroupSelected() {
        return isGroupSelected;
    }

    public void setGroupSelected(boolean groupSelected) {
        isGroupSelected = groupSelected;
    }

    /**
     * Returns the flag unchanged, so a caller can set the icon and keep the state in one
     * expression.
     */
    public static boolean checkItem(boolean isSelect,ImageView ivCheck) {
        if (isSelect) {
            ivCheck.setImageResource(R.drawable.icon_choose_selected);
        } else {
            ivCheck.setImageResource(R.drawable.icon_choose_delete_default);
        }
        return isSelect;
    }
}
