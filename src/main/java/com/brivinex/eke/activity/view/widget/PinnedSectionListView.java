/*
 * Draws a copy of the current section header over the top of the list. Every scroll callback
 * reaches updatePinnedSection, which finds the nearest pinned-type item at or above the first
 * visible row, builds and lays out a view for it from the adapter, and works out how far the next
 * header pushes it up. dispatchDraw then paints that view after the children. The list keeps its
 * own scroll listener, so a caller's listener is stored and forwarded to instead.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的 ListView: 适配器中 {@link PinnedSectionAdapter#isItemViewTypePinned(int)} 为 true 的
 * 视图类型是分组标题, 滚动时当前分组的标题固定显示在列表顶部, 下一个标题到达时把它推上去
 */
public class PinnedSectionListView extends ListView {

    /**
     * 支持分组标题吸顶的适配器
     */
    public interface PinnedSectionAdapter extends ListAdapter {
        /**
         * @return 该视图类型是否为吸顶的分组标题
         */
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The caller's listener; the internal listener forwards each event to it before updating the
     * pinned header.
     */
    private OnScrollListener delegateOnScrollListener;
    private View pinnedView;
    /**
     * List position, header views included, of the section currently pinned, or -1 when none; lets
     * pinnedView be reused while the section is unchanged.
     */
    private int pinnedPosition = -1;
    /**
     * Offset, zero or negative, applied when drawing pinnedView so the next header can push it off
     * the top.
     */
    private int translateY;

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        // Registered on the superclass directly because the overridden setOnScrollListener only
        // stores a delegate.
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(onScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Clears state so a header built by the old adapter is neither drawn nor passed back as
        // the convertView to the new one.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private PinnedSectionAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionAdapter ? (PinnedSectionAdapter) adapter : null;
    }

    private boolean isPinned(PinnedSectionAdapter adapter, int position) {
        // List positions include header views; with 2 headers, list position 5 is adapter position
        // 3, and positions outside the adapter are never pinned.
        int adapterPosition = position - getHeaderViewsCount();
        if (adapterPosition < 0 || adapterPosition >= adapter.getCount()) {
            return false;
        }
        return adapter.isItemViewTypePinned(adapter.getItemViewType(adapterPosition));
    }

    private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
        PinnedSectionAdapter adapter = getPinnedAdapter();
        if (adapter == null || visibleItemCount == 0) {
            pinnedView = null;
            return;
        }
        // 当前所在分组的标题
        int sectionPosition = -1;
        // Walks back from the first visible row to the nearest header; e.g. with row 10 first
        // visible and headers at 3 and 12, this picks 3.
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                sectionPosition = i;
                break;
            }
        }
        if (sectionPosition < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        // 第一项就是标题且完全在顶部时无需吸顶
        View first = getChildAt(0);
        // When the header itself is the first row and its top is not above the padding, the real
        // row already shows it, so no overlay is drawn.
        if (sectionPosition == firstVisibleItem && first != null && first.getTop() >= getPaddingTop()) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        // Rebuilds the overlay only when the section changes, reusing the previous view as
        // convertView; the width matches the padded list width and the height is whatever the view
        // asks for.
        if (sectionPosition != pinnedPosition || pinnedView == null) {
            pinnedView = adapter.getView(sectionPosition - getHeaderViewsCount(), pinnedView, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(widthSpec, heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = sectionPosition;
        }
        // 下一个标题到达时把当前标题推上去
        translateY = 0;
        // Scans the remaining visible rows for the next header; e.g. an overlay 40px tall, top
        // padding 0 and a next header whose top is at 25 give translateY -15.
        for (int i = 1; i < visibleItemCount; i++) {
            if (isPinned(adapter, firstVisibleItem + i)) {
                View next = getChildAt(i);
                int bottom = pinnedView.getHeight() + getPaddingTop();
                if (next != null && next.getTop() < bottom) {
                    translateY = next.getTop() - bottom;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            // The clip keeps the shifted overlay out of the top padding area; the translate places
            // it at the padded origin plus translateY.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
            canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}
