// Stand-in for the adapter helper library com.adapter.quick (no public artifact): a BaseAdapter over a List
// that inflates the item layout once per row view, keeps a AdapterHelper in it and lets the subclass bind
// each row in convert(position, holder, item).
// Thin subclass of the shared adapter body com.base.adapter.ItemHolderAdapter.
package com.adapter.quick;

import android.content.Context;

import com.base.adapter.ItemHolderAdapter;

import java.util.List;

public abstract class QuickAdapter<T> extends ItemHolderAdapter<T, AdapterHelper> {

    public QuickAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data, AdapterHelper::new);
    }
}
