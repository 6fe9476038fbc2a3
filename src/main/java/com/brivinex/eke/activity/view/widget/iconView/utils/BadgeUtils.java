/*
 * Draws a value badge for one GraphPoint on a Canvas: a small triangle pointer next to the point
 * plus a pill-shaped rounded rectangle holding the point's label, either above the point or below
 * it. All sizes are fixed dp values turned into pixels with the system display density, and the
 * pill is shifted sideways to stay inside the allowed width.
 */
package com.brivinex.eke.activity.view.widget.iconView.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.brivinex.eke.activity.view.widget.iconView.model.GraphPoint;

public class BadgeUtils {

    public static void drawBadge(
            Canvas canvas, @NonNull GraphPoint selectedPoint, boolean offsetDownArrow, float textSize,
            float maxRight, Paint pointLayerPaint, Paint pointLayerTextPaint, boolean allowOverFlow
    ) {


        // Vertical gap between the point and the triangle's tip: half the text size plus 2dp.
        float centerY = textSize / 2 + dp2px(2);
        // Points whose value is zero or negative get no badge at all.
        if (selectedPoint.getValue() > 0) {
            PointF current = selectedPoint.getPoint();
            String curStr = String.valueOf(selectedPoint.getLabel());
            Path trianglePath = new Path();

            float badgeHeight = dp2px(21);
            float textPadding = dp2px(6);
            float triangleWidth = dp2px(8);
            float triangleHeight = dp2px(4);

            // With offsetDownArrow the triangle sits above the point with its tip pointing down at
            // it; otherwise it is mirrored below the point, tip pointing up.
            if (offsetDownArrow) {
                trianglePath.moveTo(current.x, current.y - centerY);
                trianglePath.lineTo(current.x - triangleWidth / 2, current.y - centerY - triangleHeight - 1);
                trianglePath.lineTo(current.x + triangleWidth / 2, current.y - centerY - triangleHeight - 1);
                trianglePath.close();
            } else {
                trianglePath.moveTo(current.x, current.y + centerY);
                trianglePath.lineTo(current.x - triangleWidth / 2, current.y + centerY + triangleHeight + 1);
                trianglePath.lineTo(current.x + triangleWidth / 2, current.y + centerY + triangleHeight + 1);
                trianglePath.close();
            }
            canvas.drawPath(trianglePath, pointLayerPaint);


            float weatherWidth = pointLayerTextPaint.measureText(curStr);
            // The pill is first built above the point: its bottom meets the triangle base, it is
            // 21dp tall, and it is as wide as the label plus 6dp padding on each side, centred on
            // the point's x.
            RectF weatherRect = new RectF(current.x - weatherWidth / 2 - textPadding, current.y - centerY - triangleHeight - badgeHeight, current.x + weatherWidth / 2 + textPadding, current.y - centerY - triangleHeight);

            // Moving the pill below: the offset is 27dp + textSize + 6dp, so its top lands at
            // point.y + textSize/2 + 6dp; e.g. textSize 30px at density 1 puts the top 21px under
            // the point, with the lower triangle's base 1px inside it at 22px.
            if (!offsetDownArrow) {
                weatherRect.offset(0, getBadgeOffset() + textSize + dp2px(4) + dp2px(2));
            }

            // 溢出矫正
            float overflow = 0;
            // When overflow is allowed, overflow stays 0 and only the left-edge check below can
            // move the pill.
            if (!allowOverFlow) overflow = weatherRect.right - maxRight;
            float textX = current.x;
            // A pill past maxRight is shifted left so its right edge sits 1px inside maxRight;
            // otherwise a pill past the left edge is shifted right so its left edge sits at 1px.
            // The text x moves by the same amount as the pill.
            if (overflow > 0) {
                weatherRect.right = weatherRect.right - overflow - 1;
                weatherRect.left = weatherRect.left - overflow - 1;
                textX = current.x - overflow - 1;
            } else if (weatherRect.left < 0) {
                weatherRect.right = weatherRect.right - weatherRect.left + 1;
                textX = current.x - weatherRect.left + 1;
                weatherRect.left = 1;
            }

            canvas.drawRoundRect(weatherRect, weatherRect.height() / 2, weatherRect.height() / 2, pointLayerPaint);
            // Baseline is the pill's vertical centre plus half of getTextHeight, which places the
            // glyphs roughly centred vertically.
            canvas.drawText(curStr, textX, weatherRect.bottom - weatherRect.height() / 2 + getTextHeight(pointLayerTextPaint) / 2, pointLayerTextPaint);

        }
    }

    /**
     * Converts dp to whole pixels, rounding to nearest: 21dp at density 2.75 is 57.75, plus 0.5
     * gives 58.
     */
    public static int dp2px(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static float getTextHeight(Paint paint) {
        // ascent is negative, so this is the ascent's magnitude minus the descent, a distance used
        // for baseline centring rather than the full line height.
        return -paint.ascent() - paint.descent(); // 绘制高度的
    }

    public static float getBadgeOffset() {
        // About 27dp, each part rounded separately; drawBadge uses it to move the pill from above
        // the point to below it.
        return dp2px(21) + dp2px(2) + dp2px(4);
    }
}
