// Stand-in for the adapter helper library com.adapter.common (no public artifact): a BaseAdapter over a List
// that inflates the item layout once per row view, keeps a ViewHolder in it and lets the subclass bind
// each row in convert(position, holder, item).
// Thin subclass of the shared adapter body com.base.adapter.ItemHolderAdapter.
package com.adapter.common;

import android.content.Context;

import com.base.adapter.ItemHolderAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends ItemHolderAdapter<T, ViewHolder> {

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data, ViewHolder::new);
    }
}
