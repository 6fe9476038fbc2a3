/*
 * A ViewGroup that places visible children left to right in rows, starts a new row when the next
 * child would not fit in the width inside padding, and stops at a row limit. onMeasure builds the
 * list of FlowLine rows and sizes the container. onLayout then walks that list, and each FlowLine
 * stretches its views to fill the row width and centres them vertically. The spacing and row-limit
 * setters trigger a new measure, and getCheckedId reports which CheckBox children are checked.
 */
package com.brivinex.eke.activity.view.widget.iconView.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that positions its children in a series of horizontal lines, wrapping
 * at the end of the line if needed.
 * <p>
 * There is some slightly confusing terminology:
 * <ul>
 * <li>Line spacing: The vertical spacing between lines of children.</li>
 * <li>Padding: The spacing around the entire set of children, inset from the
 * container.</li>
 * </ul>
 */
public class FlowLayout extends ViewGroup {
    /**
     * Used for both spacings, in pixels, until a setter changes them.
     */
    public static final int DEFAULT_SPACING = 20;

    private int horizontalSpacing = DEFAULT_SPACING;
    private int verticalSpacing = DEFAULT_SPACING;
    /**
     * The maximum number of lines, or unlimited if set to Integer.MAX_VALUE.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Starts true, so the first onLayout lays out children only if the bounds changed; after any
     * layout pass it stays false and every later pass lays out.
     */
    boolean needLayout = true;

    /**
     * Running width of the row being filled, including a trailing horizontal spacing after each
     * accepted child; reset for each new row.
     */
    private int currentLineWidth = 0;
    /**
     * Rows built by onMeasure and read by onLayout.
     */
    private final List<FlowLine> lines = new ArrayList<FlowLine>();
    private FlowLine currentLine = null;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each setter requests a new layout only when the value actually changes.
     */
    public void setHorizontalSpacing(int px) {
        if (horizontalSpacing != px) {
            horizontalSpacing = px;
            requestRelayout();
        }
    }

    public void setVerticalSpacing(int px) {
        if (verticalSpacing != px) {
            verticalSpacing = px;
            requestRelayout();
        }
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestRelayout();
        }
    }

    private void requestRelayout() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Constrict size to available room.
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        resetLines();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // EXACTLY is relaxed to AT_MOST so each child is measured at its own size, capped by
            // the space inside padding, instead of being forced to fill it.
            child.measure(MeasureSpec.makeMeasureSpec(availableWidth, widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode),
                    MeasureSpec.makeMeasureSpec(availableHeight, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode));

            if (currentLine == null) {
                currentLine = new FlowLine();
            }

            int childWidth = child.getMeasuredWidth();
            // Worked example: 300px available, 20px spacing, three 100px children. The first two
            // fit (running width 120, then 240); the third gives 340 > 300, so a new row starts
            // holding it with running width 120.
            currentLineWidth += childWidth;
            if (currentLineWidth <= availableWidth) {
                currentLine.addView(child);
                currentLineWidth += horizontalSpacing;

                // When the trailing spacing fills the row, the row is closed at once so the next
                // child goes to a new row.
                if (currentLineWidth >= availableWidth) {
                    // startNewLine returns false once maxLines rows exist; measuring stops there,
                    // the remaining children belong to no row, and onLayout never positions them.
                    if (!startNewLine()) {
                        break;
                    }
                }
            } else {
                // A child wider than the whole row is still placed, alone, on its own row.
                if (currentLine.getViewCount() == 0) {
                    // A single view is too large to fit in the current line.
                    // Add it anyhow and then start a new line.
                    currentLine.addView(child);
                    if (!startNewLine()) {
                        break;
                    }
                } else {
                    // The view doesn't fit on this line: start a new line
                    // and add it there.
                    if (!startNewLine()) {
                        break;
                    }
                    currentLine.addView(child);
                    currentLineWidth += childWidth + horizontalSpacing;
                }
            }
        }
        // Add in the last line that's currently being worked on, if necessary.
        if (currentLine != null && currentLine.getViewCount() > 0 && !lines.contains(currentLine)) {
            lines.add(currentLine);
        }

        // Width is the spec size whatever its mode; only the height is computed from content.
        int availableSizeX = MeasureSpec.getSize(widthMeasureSpec);
        int lineCount = lines.size();
        int totalContentHeight;
        totalContentHeight = 0;
        for (int i = 0; i < lineCount; i++) {
            FlowLine line = lines.get(i);
            totalContentHeight += line.height;
        }
        if (lineCount > 0) {
            totalContentHeight += verticalSpacing * (lineCount - 1);
        }
        totalContentHeight += getPaddingTop() + getPaddingBottom();
        // Height is the sum of row heights, the vertical spacing between rows and the vertical
        // padding, then reconciled with the height spec by resolveSize.
        totalContentHeight = resolveSize(totalContentHeight, heightMeasureSpec);
        setMeasuredDimension(availableSizeX, totalContentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!needLayout || changed) {
            needLayout = false;
            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop();
            for (int i = 0, size = lines.size(); i < size; i++) {
                FlowLine line = lines.get(i);
                line.layoutViews(childLeft, childTop);
                childTop += line.height + verticalSpacing;
            }
        }
    }

    private void resetLines() {
        lines.clear();
        currentLine = new FlowLine();
        currentLineWidth = 0;
    }

    /**
     * Commits the current row, then starts a fresh one unless maxLines rows now exist; on false
     * the committed row stays current.
     */
    private boolean startNewLine() {
        lines.add(currentLine);
        if (lines.size() < maxLines) {
            currentLine = new FlowLine();
            currentLineWidth = 0;
            return true;
        }
        return false;
    }

    class FlowLine {
        /**
         * Sum of the members' measured widths without spacing, and the tallest member's height.
         */
        int width = 0;
        int height = 0;
        List<View> views = new ArrayList<View>();

        public void addView(View view) {
            views.add(view);
            width += view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            height = (height < childHeight) ? childHeight : height;
        }

        public int getViewCount() {
            return views.size();
        }

        public void layoutViews(int left, int top) {
            final int lineHeight = height;
            int viewLeft = left;
            final int viewCount = getViewCount();
            // Width left over in the row after padding, member widths and the gaps between
            // members.
            final int emptySpaceTotal = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - width - horizontalSpacing * (viewCount - 1));
            // A negative leftover means an oversized row: a lone view is laid out at its measured
            // size from the left, while a row with several views gets no layout call at all.
            if (emptySpaceTotal < 0) {
                if (viewCount == 1) {
                    View view = views.get(0);
                    view.layout(viewLeft, top, viewLeft + view.getMeasuredWidth(), top + view.getMeasuredHeight());
                }
                return;
            }
            // The leftover is split evenly, and the integer division happens before the +0.5, so
            // the share is rounded down: 81px over 2 views gives 40 each. Example: 300px
            // available, two 100px views and a 20px gap leave 80, so each view widens to 140 and
            // is placed at 0–140 and 160–300.
            int emptySpace = (int) (emptySpaceTotal / viewCount + 0.5);
            for (int i = 0; i < viewCount; i++) {
                View view = views.get(i);
                int childWidth = view.getMeasuredWidth();
                int childHeight = view.getMeasuredHeight();
                // Shorter views are centred vertically within the row height, rounded to the
                // nearest pixel.
                int topSpacing = (int) ((lineHeight - childHeight) / 2.0 + 0.5);
                topSpacing = (topSpacing < 0) ? 0 : topSpacing;
                int newViewWidth = childWidth + emptySpace;
                // Stores the stretched width in the view's layout params and measures it again at
                // exactly that width so its content uses the new size.
                view.getLayoutParams().width = newViewWidth;
                if (emptySpace > 0) {
                    view.measure(MeasureSpec.makeMeasureSpec(newViewWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                }
                view.layout(viewLeft, top + topSpacing, viewLeft + newViewWidth, top + topSpacing + childHeight);
                viewLeft += horizontalSpacing + newViewWidth;
            }
        }
    }

    public List getCheckedId() {
        // Collects indices among all children, gone ones included, of CheckBox children that are
        // checked, boxed as Integer.
        List CheckedIdV = new ArrayList();
        for (int i = 0; i < getChildCount(); i++) {
            View checkView = getChildAt(i);
            if (checkView instanceof CheckBox) {
                if (((CheckBox) checkView).isChecked()) {
                    CheckedIdV.add(i);
                }
            }
        }
        return CheckedIdV;
    }
}
