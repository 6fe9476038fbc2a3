// Stand-in for RefreshNestedLayout's widget.adapter.LoadMoreAdapterWrapper2 (not served): the
// RecyclerView load-more wrapper under its plain name; it behaves as widget.a.l.
package com.ycdyng.refreshnestedlayout.widget.adapter;

import android.support.v7.widget.RecyclerView;

import com.ycdyng.refreshnestedlayout.widget.a.l;

public class LoadMoreAdapterWrapper2<A extends RecyclerView.Adapter> extends l<A> {

    public LoadMoreAdapterWrapper2(A adapter) {
        super(adapter);
    }
}
