/*
 * Moves a view along a quadratic Bézier curve whose single control point sits level with the
 * start, so it leaves horizontally, and shrinks it linearly from full size to END_SCALE over the
 * same time.
 */
package com.brivinex.eke.activity.common.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 抛物线飞入动画（加入购物车）：视图沿二次贝塞尔曲线从起点移动到终点，同时逐渐缩小。
 * 控制点取 (起点x + animationScale, 起点y)，即先水平飞出再下落到目标；animationScale 为 0 时走直线。
 */
public class TranslateScaleAnimation extends Animation {

    /** 到达终点时的缩放比例 */
    private static final float END_SCALE = 0.5f;

    private final float startX;
    private final float endX;
    private final float startY;
    private final float endY;
    private final float controlX;
    private final float controlY;

    public TranslateScaleAnimation(float startX, float endX, float startY, float endY, float animationScale) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.controlX = startX + animationScale;
        this.controlY = startY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example at interpolatedTime 0.5: u is 0.5, so x = 0.25*startX + 0.5*controlX +
        // 0.25*endX, and scale = 1 - 0.5*0.5 = 0.75.
        float u = 1 - interpolatedTime;
        float x = u * u * startX + 2 * u * interpolatedTime * controlX + interpolatedTime * interpolatedTime * endX;
        float y = u * u * startY + 2 * u * interpolatedTime * controlY + interpolatedTime * interpolatedTime * endY;
        float scale = 1 - (1 - END_SCALE) * interpolatedTime;
        // The scale is set first and the translation is post-applied, so the x, y offset itself is
        // not shrunk.
        t.getMatrix().setScale(scale, scale);
        t.getMatrix().postTranslate(x, y);
    }
}
