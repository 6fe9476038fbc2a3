/*
 * Draws the decorations of a horizontal tab strip over its child tab views: a coloured indicator
 * under the selected tab, an optional full-width bottom border and short vertical dividers between
 * tabs. The owner feeds scroll progress through onPageScrolled, which stores the position and
 * offset and requests a redraw. onDraw then slides the indicator and blends its colour between the
 * current tab and the next. Colours come from a custom TabStripColorizer when one is set,
 * otherwise from the built-in TabColorScheme; setting explicit colours drops the custom colorizer.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabIndicator extends LinearLayout {
    private static final int DEFAULT_SELECTED_COLOR = 0xFF33B5E5;

    // 上部分间隔
    private static final int DEFAULT_DIVIDER_THICKNESS_DP = 1;
    private static final byte DEFAULT_DIVIDER_ALPHA = 0x20;   // 12%
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f; // 50%
    // 底部边框
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DP = 2;
    private static final byte BOTTOM_BORDER_ALPHA = 0x26;
    // 下部分滑动标签
    private static final int DEFAULT_INDICATOR_THICKNESS_DP = 2;
    private final int bottomBorderColor;
    private final int indicatorThickness;
    private final int bottomBorderThickness;
    private final Paint indicatorPaint;
    private final Paint bottomBorderPaint;
    private final Paint dividerPaint;
    private final float dividerHeight;
    private int selectedPosition;
    private float positionOffset;
    private SlidingTabLayout.TabStripColorizer colorizer;
    private final TabColorScheme defaultColorScheme;
    private boolean showBottomBorder = true;

    SlidingTabIndicator(Context context) {
        this(context, null);
    }

    /**
     * The two-argument constructor sets up the paints and colours first, and only then is the
     * border flag overridden.
     */
    SlidingTabIndicator(Context context, boolean showBottomBorder) {
        this(context, null);

        this.showBottomBorder = showBottomBorder;
    }

    /**
     * View 对应的 style
     */
    SlidingTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A ViewGroup skips onDraw by default; clearing this flag is what lets the indicator,
        // border and dividers be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        // The theme's foreground colour is the base for both the border colour and the default
        // divider colour, with only its alpha replaced.
        final int themeForegroundColor = outValue.data;

        // 边框底部颜色
        bottomBorderColor = withAlpha(themeForegroundColor,
                BOTTOM_BORDER_ALPHA);


        defaultColorScheme = new TabColorScheme();
        //  下部分选中标签
        defaultColorScheme.setSelectedColors(DEFAULT_SELECTED_COLOR);
        //  上部分分割线
        defaultColorScheme.setDividerColorsArray(
                withAlpha(themeForegroundColor, DEFAULT_DIVIDER_ALPHA));


        // Thicknesses are dp values scaled by screen density and truncated to whole pixels; at
        // density 2.0 both the border and the indicator are 4 px tall.
        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DP * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        indicatorThickness = (int) (DEFAULT_INDICATOR_THICKNESS_DP * density);
        indicatorPaint = new Paint();

        // dividerHeight is a fraction of the view height, not a pixel size.
        dividerHeight = DEFAULT_DIVIDER_HEIGHT;
        dividerPaint = new Paint();
        // Stroke width is in pixels, scaled from dp by density; at density 3 it is 3 px.
        dividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DP * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabStripColorizer customTabColorizer) {
        colorizer = customTabColorizer;
        invalidate();
    }

    /**
     * 下部分选中标签颜色
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        colorizer = null;
        defaultColorScheme.setSelectedColors(colors);
        invalidate();
    }

    /**
     * 上部分颜色
     */
    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        colorizer = null;
        defaultColorScheme.setDividerColorsArray(colors);
        invalidate();
    }

    /**
     * position is the tab the scroll starts from, and positionOffset is the fraction of the way
     * toward the next tab that onDraw interpolates with.
     */
    void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        // 重绘
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 获取View控件可用的总高度
        final int height = getHeight();
        // 获取标签的个数
        final int childCount = getChildCount();
        // The fraction is clamped to 0..1 before scaling. With the default 0.5 and a height of 48
        // px, dividers are 24 px long, and with separatorTop at 12 they run from 12 to 36.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);

        final SlidingTabLayout.TabStripColorizer tabColorizer = colorizer != null ? colorizer : defaultColorScheme;
        // 绘制选中的标签
        if (childCount > 0) {
            // 获取选中的标签
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // 获取选中标签的颜色
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // 下部分选中标签是否被滑动过
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                // 获取滑动产生的标签颜色
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                // blendColors weights its first argument by the ratio, so an offset of 0 keeps the
                // current tab's colour and an offset of 1 gives the next tab's colour.
                if (color != nextColor) {
                    // 混合颜色
                    color = blendColors(nextColor, color, positionOffset);
                }

                // 动态计算左和右
                View nextTitle = getChildAt(selectedPosition + 1);
                // The edges move linearly between the two tabs: with an offset of 0.25, a left
                // edge of 0 and a next left edge of 200, left becomes 50.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // 绘制选中标签：画四方形， 用来装选择标签的
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        // 绘制底部边框
        if (showBottomBorder) {
            // The border is drawn after the indicator, so the translucent border overlays the
            // indicator's bottom strip.
            canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
        }

        // 绘制标签上的分割线

        int separatorTop = (height - dividerHeightPx) / 2;
        // There is one divider per gap: the loop stops before the last tab and places a line at
        // the right edge of each other tab.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);

            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        // Each channel is mixed separately and truncated; alpha is dropped, so the result is
        // always fully opaque.
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class TabColorScheme implements SlidingTabLayout.TabStripColorizer {
        private int[] colors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Positions cycle through the array: with two colours, position 3 uses colors[1]. The
            // array must be non-empty, since a zero length makes the modulo throw.
            return colors[position % colors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setSelectedColors(int... colors) {
            this.colors = colors;
        }

        void setDividerColorsArray(int... colors) {
            dividerColors = colors;
        }
    }
    /**
     * This does not call invalidate, so the change shows at the next redraw.
     */
    public void setBottomBorderEnabled(boolean enable){
        showBottomBorder =enable;
    }



}
