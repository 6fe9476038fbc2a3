/*
 * Lays children out in lines along a main axis, horizontal or vertical per LayoutConfiguration,
 * wrapping onto new lines along the cross axis. onMeasure does the work in two passes: it measures
 * visible children and groups them into FlowLine objects, then places each line along the cross
 * axis, applies gravity and writes final offsets into each child's LayoutParams. onLayout only
 * adds padding and the cross-axis margin. Children of a line past the cross-axis limit are set to
 * GONE during measuring.
 */
package com.brivinex.eke.activity.view.widget.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 流布局: 子控件按方向依次排列, 一条放不下时换到下一条.
 * 高度(纵向时为宽度)受限时, 放不下的子控件被隐藏(GONE)并回调 {@link OnChildViewListener#onChildOverflow()}
 */
public class FlowLayout extends ViewGroup {

    private final LayoutConfiguration config;
    private OnChildViewListener onChildViewListener;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        config = new LayoutConfiguration(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        config = new LayoutConfiguration(context, attrs);
    }

    public void setOnChildViewListener(OnChildViewListener onChildViewListener) {
        this.onChildViewListener = onChildViewListener;
    }

    /**
     * Any orientation other than HORIZONTAL is treated as vertical.
     */
    private boolean isHorizontal() {
        return config.getOrientation() == LinearLayout.HORIZONTAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = isHorizontal();
        int paddingMain = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int paddingCross = horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int mainSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
        int crossSpec = horizontal ? heightMeasureSpec : widthMeasureSpec;
        // An UNSPECIFIED axis is unbounded; AT_MOST and EXACTLY both cap the length at the spec
        // size minus padding.
        int maxLength = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(mainSpec) - paddingMain;
        int maxCross = MeasureSpec.getMode(crossSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(crossSpec) - paddingCross;
        int mainSpacing = horizontal ? config.getHorizontalSpacing() : config.getVerticalSpacing();
        int crossSpacing = horizontal ? config.getVerticalSpacing() : config.getHorizontalSpacing();

        List<FlowLine> lines = new ArrayList<FlowLine>();
        FlowLine line = new FlowLine(maxLength, config);
        lines.add(line);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A break happens only when the current line already holds a view, so an oversized
            // child still gets a line of its own rather than leaving one empty; causes are the
            // child's newLine flag, forced breaks in the configuration, or the line rejecting the
            // child.
            boolean newLine = !line.getViews().isEmpty() && (lp.newLine || config.getForceNewLine() || !line.canFit(child));
            if (newLine) {
                line = new FlowLine(maxLength, config);
                lines.add(line);
            }
            // The first view of a line gets no leading spacing; later ones get the configured main
            // spacing.
            lp.configure(horizontal, child, line.getViews().isEmpty() ? 0 : mainSpacing, crossSpacing);
            line.addView(child);
            // A provisional position along the line; the second pass adds the line's gravity
            // margin to it.
            lp.mainPosition = line.getMainStart();
        }

        int crossOffset = 0;
        int usedLength = 0;
        int gravity = config.getGravity();
        for (FlowLine flowLine : lines) {
            List<View> views = flowLine.getViews();
            if (views.isEmpty()) {
                continue;
            }
            int lineCross = flowLine.getCrossEnd();
            // lineCross includes the trailing cross spacing, which this test drops. A rejected
            // line does not advance crossOffset, so a thinner later line may still fit. Example
            // with spacing 10 and limit 100: three lines of 40 reach 30, 70 and 110, so the third
            // overflows, while a following line of 20 reaches 90 and is kept.
            if (crossOffset + lineCross - crossSpacing > maxCross) {
                // 超出范围的子控件隐藏
                for (View view : views) {
                    ((LayoutParams) view.getLayoutParams()).overflow = true;
                }
                continue;
            }
            flowLine.addCrossMargin(crossOffset);
            // Main-axis gravity needs a bounded length to measure remaining space against, so it
            // is skipped when the main axis is UNSPECIFIED.
            if (maxLength != Integer.MAX_VALUE) {
                int mainGravity = horizontal ? gravity & Gravity.HORIZONTAL_GRAVITY_MASK : gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (mainGravity == Gravity.CENTER_HORIZONTAL || mainGravity == Gravity.CENTER_VERTICAL) {
                    flowLine.addMainMargin(flowLine.getRemainingSpace() / 2);
                } else if (mainGravity == Gravity.RIGHT || mainGravity == Gravity.BOTTOM) {
                    flowLine.addMainMargin(flowLine.getRemainingSpace());
                }
            }
            int lineThickness = lineCross - crossSpacing;
            for (View view : views) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                // LayoutParams outlive a single measure, so a child kept this time must drop an
                // overflow mark left by an earlier one.
                lp.overflow = false;
                int crossGravity = horizontal ? gravity & Gravity.VERTICAL_GRAVITY_MASK : gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int shift = 0;
                if (crossGravity == Gravity.CENTER_VERTICAL || crossGravity == Gravity.CENTER_HORIZONTAL) {
                    shift = (lineThickness - lp.getThickness()) / 2;
                } else if (crossGravity == Gravity.BOTTOM || crossGravity == Gravity.RIGHT) {
                    shift = lineThickness - lp.getThickness();
                }
                // This does not pile up across measures because the first pass reassigns
                // mainPosition every time.
                lp.mainPosition += flowLine.getMainMargin();
                lp.crossPosition = flowLine.getCrossMargin() + shift;
                usedLength = Math.max(usedLength, lp.mainPosition + lp.getLength());
            }
            crossOffset += lineCross;
        }
        // Removes the spacing after the last placed line; with nothing placed the result stays
        // zero.
        int usedCross = Math.max(0, crossOffset - crossSpacing);

        int width = horizontal ? usedLength + paddingMain : usedCross + paddingCross;
        int height = horizontal ? usedCross + paddingCross : usedLength + paddingMain;
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));

        // Children are hidden only after the size is set, and they stay GONE because both passes
        // skip GONE children; they come back only if made visible from outside. The listener fires
        // at most once per measure.
        boolean overflowed = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && ((LayoutParams) child.getLayoutParams()).overflow) {
                child.setVisibility(GONE);
                overflowed = true;
            }
        }
        if (overflowed && onChildViewListener != null) {
            onChildViewListener.onChildOverflow();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean horizontal = isHorizontal();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left, top;
            if (horizontal) {
                // Main-axis margins are already carried in the length and spacingLength set by
                // configure, so only the leading cross-axis margin is added here.
                left = getPaddingLeft() + lp.mainPosition;
                top = getPaddingTop() + lp.crossPosition + lp.topMargin;
            } else {
                left = getPaddingLeft() + lp.crossPosition + lp.leftMargin;
                top = getPaddingTop() + lp.mainPosition;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes the framework convert them through generateLayoutParams, so
        // the casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new LayoutParams(getContext(), attributeSet);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /**
     * 子控件在流布局中的尺寸与位置
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Forces a break before this child; the attribute constructor does not read it, so it can
         * only be set from code.
         */
        public boolean newLine = false;
        private int length;
        private int thickness;
        private int spacingLength;
        private int spacingThickness;
        int mainPosition;
        int crossPosition;
        boolean overflow;

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        public LayoutParams(MarginLayoutParams layoutParams) {
            super(layoutParams);
        }

        /**
         * Records sizes along the current axes: length is the child plus its trailing margin,
         * spacingLength the spacing plus its leading margin, thickness the child plus both cross
         * margins. Example: horizontal, 80 wide, margins 4 left and 6 right, spacing 8 gives
         * length 86 and spacingLength 12.
         */
        void configure(boolean horizontal, View child, int mainSpacing, int crossSpacing) {
            if (horizontal) {
                length = child.getMeasuredWidth() + rightMargin;
                spacingLength = mainSpacing + leftMargin;
                thickness = child.getMeasuredHeight() + topMargin + bottomMargin;
            } else {
                length = child.getMeasuredHeight() + bottomMargin;
                spacingLength = mainSpacing + topMargin;
                thickness = child.getMeasuredWidth() + leftMargin + rightMargin;
            }
            spacingThickness = crossSpacing;
        }

        public int getLength() {
            return length;
        }

        public int getThickness() {
            return thickness;
        }

        public int getSpacingLength() {
            return spacingLength;
        }

        public int getSpacingThickness() {
            return spacingThickness;
        }
    }

    /**
     * 子控件放不下时的回调
     */
    public interface OnChildViewListener {
        void onChildOverflow();
    }
}
