// Stand-in for the adapter helper library com.base.adapter (no public artifact): a BaseAdapter over a List
// that inflates the item layout once per row view, keeps a ListViewHolder in it and lets the subclass bind
// each row in convert(position, holder, item).
// Thin subclass of the shared adapter body com.base.adapter.ItemHolderAdapter.
package com.base.adapter;

import android.content.Context;

import java.util.List;

public abstract class BaseListAdapter<T> extends ItemHolderAdapter<T, ListViewHolder> {

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data, ListViewHolder::new);
    }
}
