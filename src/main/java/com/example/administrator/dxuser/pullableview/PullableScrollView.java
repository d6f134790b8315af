package com.example.administrator.dxuser.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The content of a PullToRefreshLayout: it may be pulled down while scrolled to its top. */
public class PullableScrollView extends ScrollView {

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canPullDown() {
        // Zero only at the very top. Any offset lets the ScrollView scroll instead of the layout
        // pulling.
        return getScrollY() == 0;
    }
}
