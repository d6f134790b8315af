package com.example.administrator.dxuser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.pullableview.PullableScrollView;

/**
 * Pull-to-refresh: child 0 is the head (pull_icon, refreshing_icon, state_tv), child 1 the
 * PullableScrollView, child 2 the foot below it. Pulled down at its top, the content follows the
 * finger at half speed with the head above it; released past the head's height it refreshes
 * (OnRefreshListener.onRefresh) and keeps the head shown until refreshFinish, else it springs back.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * Must be set before the user can pull past the head, because onRefresh is called on it
     * without a check.
     */
    private OnRefreshListener listener;
    private float lastY;
    /**
     * Offset of the content in px: 0 at rest, the head's height while refreshing.
     */
    private float pullDownY;
    /**
     * While true, moves and releases are passed through untouched until refreshFinish.
     */
    private boolean refreshing;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh and hides the head; refreshResult 0 means it succeeded. */
    public void refreshFinish(int refreshResult) {
        // Call on the UI thread, since it changes views. The result text is set while the head is
        // already moving out of sight.
        refreshing = false;
        pullDownY = 0;
        state(refreshResult == 0 ? "刷新成功" : "刷新失败", false);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Measured on every event; it is 0 before the first measure pass.
        int headHeight = getChildAt(0).getMeasuredHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the start of a pull needs the content at its top. Once pulled, pullDownY >
                // 0 keeps the drag going.
                if (!refreshing && (pullDownY > 0 || ((PullableScrollView) getChildAt(1)).canPullDown())) {
                    // Half speed: 100 px of finger travel moves the content 50 px. Math.max stops
                    // moving back up from pushing the offset below 0.
                    pullDownY = Math.max(0, pullDownY + (ev.getY() - lastY) / 2);
                    // With a 120 px head the content must be 120 px down, which takes 240 px of
                    // finger travel.
                    state(pullDownY >= headHeight ? "释放立即刷新" : "下拉刷新", false);
                    requestLayout();
                    if (pullDownY > 0) {
                        // the content does not scroll while it is pulled
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                // Updated on every move, so a pull that starts mid-gesture counts only the
                // movement after that point.
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing && pullDownY > 0) {
                    // At or past the head's height the content stops exactly one head down.
                    // Otherwise it jumps back to 0 at the next layout, with no animation.
                    refreshing = pullDownY >= headHeight;
                    pullDownY = refreshing ? headHeight : 0;
                    requestLayout();
                    if (refreshing) {
                        state("正在刷新...", true);
                        // Called synchronously on the UI thread, inside touch dispatch.
                        listener.onRefresh(this);
                    }
                }
                break;
        }
        // Children still get every event, as CANCEL while the content is pulled.
        return super.dispatchTouchEvent(ev);
    }

    private void state(String text, boolean busy) {
        ((TextView) findViewById(R.id.state_tv)).setText(text);
        findViewById(R.id.pull_icon).setVisibility(busy ? GONE : VISIBLE);
        findViewById(R.id.refreshing_icon).setVisibility(busy ? VISIBLE : GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Needs at least three children. The head ends at the content's top, and the content and
        // foot stack below from pullDownY. With pullDownY 50, a 120 px head and 800 px content,
        // the head spans -70..50 and the content 50..850.
        int top = (int) pullDownY;
        for (int i = 0; i < 3; i++) {
            View child = getChildAt(i);
            int height = child.getMeasuredHeight();
            int y = i == 0 ? top - height : top;
            // Placed at left 0 with the measured width; padding is not applied.
            child.layout(0, y, child.getMeasuredWidth(), y + height);
            if (i > 0) top += height;
        }
    }
}
