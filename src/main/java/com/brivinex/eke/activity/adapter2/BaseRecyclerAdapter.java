/*
 * Generic RecyclerView adapter over a List<T>. RecyclerView asks the subclass for a layout for
 * each view type, and that layout is inflated into an ItemViewHolder. On bind, the subclass's
 * bindItem receives the holder, the item at that position and the position itself. The holder
 * caches child views by id, so rebinding the same row does not repeat findViewById for views
 * already found.
 */
package com.brivinex.eke.activity.adapter2;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    /**
     * May be null, in which case getItemCount reports 0. setItems only stores the reference and
     * does not notify the RecyclerView, so callers trigger the refresh themselves.
     */
    private List<T> items;

    // 根据viewType返回对应的布局资源ID
    public abstract int getItemLayoutId(int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder builds every holder as an ItemViewHolder, as
        // long as a subclass override keeps returning that type.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return this.items;
    }

    public BaseRecyclerAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return BaseRecyclerAdapter.ItemViewHolder.create(parent, this.getItemLayoutId(viewType));
    }

    public void bindItemViewHolder(BaseRecyclerAdapter.ItemViewHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount, so the list is non-null here and
        // the index is in range.
        this.bindItem(holder, this.items.get (position), position);
    }

    public abstract void bindItem(BaseRecyclerAdapter.ItemViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private SparseArray<View> viewCache;

        public static BaseRecyclerAdapter.ItemViewHolder create(ViewGroup parent, int layout) {
            // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
            // only so the layout's params are resolved against it.
            View itemView = LayoutInflater.from (parent.getContext ()).inflate (layout, parent, false);
            return new BaseRecyclerAdapter.ItemViewHolder(itemView);
        }

        private ItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.viewCache = new SparseArray<View>();
        }

        public <V extends View> V findView(int resId) {
            // Each found view is searched once per holder and then served from the cache; an id
            // that is not in the row yields null.
            View v = this.viewCache.get(resId);
            if (v == null) {
                v = this.rootView.findViewById(resId);
                this.viewCache.put(resId, v);
            }

            return (V) v;
        }

        public <V extends View> V getView(int resId) {
            return findView(resId);
        }

        /**
         * Returns false and changes nothing when the id is not found or the view is not a
         * TextView.
         */
        public boolean setText(int id, String text) {
            View view = this.findView(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
                return true;
            } else {
                return false;
            }
        }
    }
}
