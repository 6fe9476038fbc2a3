// Stand-in for RefreshNestedLayout's RefreshNestedRecyclerViewLayout (not served): the
// pull-to-refresh / auto-load container around a RefreshRecyclerView (see
// kernel.RefreshNestedLayout). a() gives the list a vertical LinearLayoutManager, a(height, color)
// draws a divider of that height and colour between rows.
package com.ycdyng.refreshnestedlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;

public class RefreshNestedRecyclerViewLayout extends RefreshNestedLayout<RefreshRecyclerView> {

    private RecyclerView.Adapter adapter;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }
    };

    public RefreshNestedRecyclerViewLayout(Context context) {
        super(context);
    }

    public RefreshNestedRecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshNestedRecyclerViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RefreshRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RefreshRecyclerView recyclerView = new RefreshRecyclerView(context);
        recyclerView.setId(View.generateViewId());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && isAtEnd(rv)) {
                    onReachEnd();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtEnd(rv)) {
                    onReachEnd();
                }
            }
        });
        return recyclerView;
    }

    private static boolean isAtEnd(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        if (a == null || a.getItemCount() == 0) {
            return false;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= a.getItemCount() - 1;
        }
        return !rv.canScrollVertically(1);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        refreshableView.setAdapter(adapter);
        onDataChanged();
    }

    /** Gives the list a vertical LinearLayoutManager. */
    public void a() {
        refreshableView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /** Draws a divider of this height (px) and colour between rows. */
    public void a(final int height, int color) {
        final Paint paint = new Paint();
        paint.setColor(color);
        refreshableView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.set(0, position > 0 ? height : 0, 0, 0);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (parent.getChildAdapterPosition(child) > 0) {
                        c.drawRect(parent.getPaddingLeft(), child.getTop() - height,
                                parent.getWidth() - parent.getPaddingRight(), child.getTop(), paint);
                    }
                }
            }
        });
    }

    @Override
    protected boolean isReadyForPull() {
        return !refreshableView.canScrollVertically(-1);
    }

    @Override
    protected int getDataCount() {
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof RefreshRecyclerView.FooterAdapter) {
            return ((RefreshRecyclerView.FooterAdapter) adapter).getDataCount();
        }
        return adapter.getItemCount();
    }
}
