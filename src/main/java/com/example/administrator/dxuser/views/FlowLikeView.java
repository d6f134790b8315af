/*
 * Each addLikeView call adds one heart ImageView and drives its position and alpha with its own
 * 3-second ValueAnimator. The heart removes itself when the animation ends, so hearts pile up only
 * while they are in flight. Positions come from the view's current size, so call it after layout.
 */
package com.example.administrator.dxuser.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.beans.BezierEvaluator;

import java.util.Random;

/** Likes as hearts that float from the bottom centre to the top along a random Bezier curve, fading, then go. */
public class FlowLikeView extends RelativeLayout {
    private final Random random = new Random();

    public FlowLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLikeView() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.heart);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Subtracting the heart's width keeps the whole heart inside the view. Example: in a
        // 600x800 view with a 100-px heart, x stays within 0..500 and y within 0..700.
        int size = heart.getDrawable().getIntrinsicWidth();
        float width = getWidth() - size;
        float height = getHeight() - size;
        // The start is bottom centre (250,700 in that example) and the end is a random x at the
        // top. The two points given to BezierEvaluator lie at random x on the 3/4 and 1/4 height
        // lines (y 525 and 175).
        ValueAnimator animator = ValueAnimator.ofObject(
                new BezierEvaluator(new PointF(random.nextFloat() * width, height * 3 / 4),
                        new PointF(random.nextFloat() * width, height / 4)),
                new PointF(width / 2, height), new PointF(random.nextFloat() * width, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                heart.setX(point.x);
                heart.setY(point.y);
                // Fades linearly with progress: alpha is 0.5 halfway through and 0 at the end.
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this, finished invisible hearts would stay as children of the layout.
                removeView(heart);
            }
        });
        animator.setDuration(3000).start();
    }
}
