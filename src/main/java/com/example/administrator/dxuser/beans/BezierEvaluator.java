/*
 * Evaluates a cubic Bezier curve for PointF animations: the start and end points come from the
 * animator, and the two control points are fixed at construction.
 */
package com.example.administrator.dxuser.beans;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
    private PointF pointF1;
    private PointF pointF2;

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float time, PointF startValue,
                           PointF endValue) {
        //根据三阶Bezier曲线公式获得time所对应的坐标
        float timeLeft = 1.0f - time;
        // Each call returns a new PointF. At t = 0 it gives the start, at t = 1 the end, and at t
        // = 0.5 it gives (P0 + 3·P1 + 3·P2 + P3) / 8.
        PointF point = new PointF();
        //更新xy坐标
        point.x = timeLeft * timeLeft * timeLeft * (startValue.x)// (1 - t)^3 * P0
                + 3 * timeLeft * timeLeft * time * (pointF1.x)// 3t * (1 - t)^2 * P1
                + 3 * timeLeft * time * time * (pointF2.x) // 3t^2 * (1 - t) * P2
                + time * time * time * (endValue.x); // t^3 * P3
        point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                + 3 * timeLeft * timeLeft * time * (pointF1.y)
                + 3 * timeLeft * time * time * (pointF2.y)
                + time * time * time * (endValue.y);
        return point;
    }

}
