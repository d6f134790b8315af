package com.example.administrator.dxuser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Page dots of the live list's own banner pager; the ConvenientBanner draws its own. */
public class IndicatorView extends View {

    /**
     * Adds nothing to View; whatever it shows comes from View's own attributes.
     */
    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
