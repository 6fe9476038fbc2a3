// Stand-in for the helper library com.common.adapter (no public artifact): a BaseAdapter over a
// List that inflates the item layout once per row view, keeps an AdapterViewHolder in it and lets
// the subclass bind each row by overriding convert(position, AdapterViewHolder, item) or
// convert(position, ViewHolder, item).
// Thin subclass of the shared adapter body com.base.adapter.ItemHolderAdapter.
package com.common.adapter;

import android.content.Context;

import com.base.adapter.ItemHolderAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends ItemHolderAdapter<T, AdapterViewHolder> {

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data, AdapterViewHolder::new);
    }

    /** Binds one row; by default hands it on to convert(position, ViewHolder, item). */
    @Override
    protected void convert(int position, AdapterViewHolder holder, T item) {
        convert(position, (ViewHolder) holder, item);
    }

    protected void convert(int position, ViewHolder holder, T item) {
    }
}
