/*
 * Helpers that append line or curve segments between graph points to a Path, plus small Paint and
 * colour helpers. Each add method appends one segment that starts from wherever the Path's current
 * position is.
 */
package com.brivinex.eke.activity.view.widget.iconView.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Size;

import java.security.SecureRandom;

public class DrawUtils {
    public static void addTensionCurve(
            Path path, PointF pre, PointF current, PointF preControl, PointF currentControl, float seq) {
        float preCenterX = (pre.x + current.x) / 2;
        float preCenterY = preControl.y;
        float currentCenterX = preCenterX;
        float currentCenterY = currentControl.y;
        // Both control points share the x midway between pre and current; seq blends each control
        // y from the reference control's y (seq 0) toward the real point's y (seq 1), and the end
        // y is blended the same way, so the curve ends exactly at current only when seq is 1.
        path.cubicTo(preCenterX, preCenterY + (pre.y - preControl.y) * seq, currentCenterX, currentCenterY + (current.y - currentControl.y) * seq, current.x, currentCenterY + (current.y - currentControl.y) * seq);
    }

    public static void addTensionLine(
            Path linePath, PointF pre, PointF current, float seq) {
        // Draws to pre.x at a y blended between current.y (seq 0) and pre.y (seq 1).
        linePath.lineTo(pre.x, current.y + (pre.y - current.y) * seq);
    }

    public static void addMidpointCurve(
            Path linePath, PointF pre, PointF current) {
        float preCenterX = (pre.x + current.x) / 2;
        float preCenterY = pre.y;
        float currentCenterX = preCenterX;
        float currentCenterY = current.y;
        // Control points at the horizontal midpoint, one at pre.y and one at current.y, give flat
        // tangents at both ends and an S-shaped step between the points.
        linePath.cubicTo(preCenterX, preCenterY, currentCenterX, currentCenterY, current.x, currentCenterY);
    }

    public int randomColor() {
        SecureRandom random = new SecureRandom();
        // Opaque colour with each channel drawn from 0 to 255.
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    public float getFontHeight(Paint paint) {
        // ascent is negative, so this returns the descent minus the ascent's magnitude, the
        // negative of BadgeUtils.getTextHeight.
        return paint.ascent() + paint.descent();
    }

    public float measureTextWidth(Paint paint, @Size(min = 1L) String text) {
        return paint.measureText(text, 0, text.length());
    }

}
