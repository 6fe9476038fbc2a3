/*
 * Separates RecyclerView items with bands of a fixed thickness: getItemOffsets reserves that many
 * pixels below each item, and onDraw paints into the gaps before the items themselves are drawn.
 * Each band is drawn twice, first with the theme's listDivider drawable when the theme has one,
 * then as a rectangle in the chosen colour. The shorter constructors chain down to the
 * four-argument one, which settles orientation, thickness and paint.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * The single theme attribute whose drawable the constructor reads at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;
    private Paint dividerPaint;
    private int dividerHeight;

    public ListDividerDecoration(Context context) {
        this(context, 1, 2);
    }

    public ListDividerDecoration(Context context, int dividerHeight) {
        this(context, dividerHeight, Color.parseColor("#ffffffff"));
    }

    public ListDividerDecoration(Context context, int dividerHeight, int color) {
        this(context, LinearLayoutManager.VERTICAL, dividerHeight, color);
    }

    public ListDividerDecoration(Context context, int orientation, int dividerHeight, int color) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // getDrawable returns null when the theme defines no listDivider, which the draw loops
        // check before using it.
        divider = a.getDrawable(0);
        a.recycle();
        // Any orientation other than VERTICAL or HORIZONTAL falls back to VERTICAL.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            this.orientation = LinearLayoutManager.VERTICAL;
        } else {
            this.orientation = orientation;
        }
        this.dividerHeight = dividerHeight;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The offset is always at the bottom, even for a horizontal list, whose bands are drawn to
        // the right of each item.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // In both branches the drawable, if any, is drawn first and the paint rectangle over it,
        // so an opaque colour hides the drawable. A vertical list is divided by horizontal bands.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // E.g. a child bottom of 200, a bottom margin of 4 and a height of 2 give a band from
            // 204 to 206 spanning the padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts after the child's right margin and spans the padded height; its
            // width is dividerHeight.
            final int left = child.getRight() + lp.rightMargin;
            final int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }

    }
}
