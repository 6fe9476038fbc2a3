// Stand-in for the shrunk adapter-helper library com.a.a (no public artifact): the common adapter
// "d" over a List. It inflates the item layout once per row view, keeps an a_2 holder in it and
// lets the subclass bind each row in a(position, holder, item). Works for ListView and GridView.
// Thin subclass of the shared adapter body com.base.adapter.ItemHolderAdapter.
package com.a.a;

import android.content.Context;

import com.base.adapter.ItemHolderAdapter;

import java.util.List;

public abstract class d<T> extends ItemHolderAdapter<T, a_2> {

    public d(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data, a_2::new);
    }

    protected abstract void a(int position, a_2 holder, T item);

    @Override
    protected final void convert(int position, a_2 holder, T item) {
        a(position, holder, item);
    }
}
