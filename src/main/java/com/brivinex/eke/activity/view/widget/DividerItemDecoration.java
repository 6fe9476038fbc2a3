/*
 * Draws solid divider lines for a RecyclerView and reserves the space they occupy. The orientation
 * is fixed at construction, and the thickness and colour come from resources. In VERTICAL mode the
 * items are treated as a grid with rows of three: the first three items also get a top line, and
 * every item gets a bottom line and a right-hand gap. getItemOffsets reserves the gaps and onDraw
 * paints into them; both methods branch on the same orientation field.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvemex.activity.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = DividerItemDecoration.class.getSimpleName();
    /**
     * The constructor assigns this before validating it. An invalid value makes the constructor
     * throw, so no instance ever keeps it.
     */
    private int orientation = LinearLayoutManager.VERTICAL;

    /**
     * Replaced in the constructor by the pixel size of a dimension resource, so the initial 1 is
     * only a default.
     */
    private int dividerSize = 1;

    private Paint paint;

    public DividerItemDecoration(Context ctx, int orientation) {
        this.orientation = orientation;
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }

        dividerSize = ctx.getResources().getDimensionPixelSize(R.dimen.main_center_divider_line_height);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ctx.getResources().getColor(R.color.line));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }

    }

    /**
     * Runs in VERTICAL mode. For each attached child it draws a bottom line from the child's left
     * edge to its right edge plus right padding, with the same thickness as the reserved offset.
     */
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft();
            final int right = child.getRight() + child.getPaddingRight();
            // The index i counts the currently attached children from getChildAt, not adapter
            // positions. getItemOffsets uses adapter positions instead.
            if (i < 3) {//前三项在顶部绘制分隔线
                c.drawRect(left, 0, right, 0 + dividerSize, paint);
            }
            final int top = child.getBottom();
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
            // For child indices 4, 5, 7, 8 and so on (above 2 and not a multiple of 3), the full
            // vertical-divider pass over every child runs again.
            if (i > 2 && i % 3 != 0) {
                drawVerticalDividers(c, parent);
            }
        }
    }

    /**
     * For each attached child it draws a strip dividerSize wide that starts just past the right
     * edge plus right padding and spans the child's full height. This strip fills the right offset
     * reserved in getItemOffsets.
     */
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getRight() + child.getPaddingRight();
            final int right = left + dividerSize;
            final int top = child.getTop();
            final int bottom = top + child.getHeight();

            c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The offset depends on this view's position: the first three items form the top row.
            int position = parent.getChildAdapterPosition(view);
            if (position < 3) {
                outRect.set(0, dividerSize, dividerSize, dividerSize);
            } else {
                outRect.set(0, 0, dividerSize, dividerSize);
            }
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
