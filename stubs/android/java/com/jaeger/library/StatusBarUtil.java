package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the StatusBarUtil library (no registry serves it): lays the content under the
 * status bar and colours the bar.
 */
public class StatusBarUtil {

    /** Fully transparent status bar over the content. */
    public static void setTransparent(Activity activity) {
        setColor(activity, Color.TRANSPARENT);
    }

    /** Status bar over a CoordinatorLayout, darkened by alpha (0-255). */
    public static void setTranslucentForCoordinatorLayout(Activity activity, int alpha) {
        setColor(activity, Color.argb(alpha, 0, 0, 0));
    }

    /**
     * Always uses API 21 calls; the library checks the SDK first.
     */
    private static void setColor(Activity activity, int color) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
