// Stand-in for the adapter helper library com.adapter.helper (no public artifact): a BaseAdapter over a List
// that inflates the item layout once per row view, keeps a ListItemHelper in it and lets the subclass bind
// each row in convert(position, holder, item).
// Thin subclass of the shared adapter body com.base.adapter.ItemHolderAdapter.
package com.adapter.helper;

import android.content.Context;

import com.base.adapter.ItemHolderAdapter;

import java.util.List;

public abstract class SimpleListAdapter<T> extends ItemHolderAdapter<T, ListItemHelper> {

    public SimpleListAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data, ListItemHelper::new);
    }
}
