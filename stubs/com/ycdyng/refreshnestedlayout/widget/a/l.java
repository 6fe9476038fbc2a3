// Stand-in for RefreshNestedLayout's shrunk RecyclerView load-more wrapper widget.a.l (not
// served): wraps the app's RecyclerView.Adapter and adds a footer row after its rows. h(visible)
// shows the footer, c(hasMore) picks its text ("loading" or "no more"); p() redraws all rows,
// k/l/m(position) tell a row changed / was removed / was inserted, a(start, count) that rows were
// appended. Changes the wrapped adapter announces are passed on.
package com.ycdyng.refreshnestedlayout.widget.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;

import java.util.List;

public class l<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RefreshRecyclerView.FooterAdapter {

    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 17;

    private final A adapter;
    private boolean footerVisible;
    private boolean hasMore;

    public l(A adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /** The wrapped adapter. */
    public A getAdapter() {
        return adapter;
    }

    /** Shows or hides the footer row. */
    public void h(boolean visible) {
        if (footerVisible != visible) {
            footerVisible = visible;
            notifyDataSetChanged();
        }
    }

    /** Whether more rows can load (footer text). */
    public void c(boolean hasMore) {
        this.hasMore = hasMore;
        if (footerShown()) {
            notifyItemChanged(adapter.getItemCount());
        }
    }

    /** All rows changed. */
    public void p() {
        notifyDataSetChanged();
    }

    /** The row at this position changed. */
    public void k(int position) {
        notifyItemChanged(position);
    }

    /** The row at this position was removed. */
    public void l(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /** A row was inserted at this position. */
    public void m(int position) {
        notifyItemInserted(position);
    }

    /** count rows were inserted from start on. */
    public void a(int start, int count) {
        notifyItemRangeInserted(start, count);
    }

    /** Same as p(). */
    public void notifyDataChanged() {
        p();
    }

    /** Same as a(int, int). */
    public void notifyItemsInserted(int start, int count) {
        a(start, count);
    }

    /** Same as a(int, int). */
    public void notifyRangeInserted(int start, int count) {
        a(start, count);
    }

    /** Same as h(boolean). */
    public void setShowFooter(boolean visible) {
        h(visible);
    }

    /** Same as h(boolean). */
    public void setFooterEnabled(boolean visible) {
        h(visible);
    }

    private boolean footerShown() {
        return footerVisible && adapter.getItemCount() > 0;
    }

    @Override
    public int getDataCount() {
        return adapter.getItemCount();
    }

    @Override
    public boolean isFooterPosition(int position) {
        return position >= adapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (footerShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return isFooterPosition(position) ? RecyclerView.NO_ID : adapter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = f.footerView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooterPosition(position)) {
            ((TextView) holder.itemView).setText(hasMore ? "正在加载..." : "没有更多了");
            return;
        }
        adapter.onBindViewHolder(holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (isFooterPosition(position)) {
            onBindViewHolder(holder, position);
            return;
        }
        adapter.onBindViewHolder(holder, position, payloads);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            adapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }
}
