package com.example.administrator.dxuser.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The live list's own banner pager; the ConvenientBanner above it shows the slides. */
public class MyViewPager extends ViewPager {

    /**
     * Behaves as a plain ViewPager; this class adds no behaviour.
     */
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
