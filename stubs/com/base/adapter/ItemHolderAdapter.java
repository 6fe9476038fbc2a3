// Part of the stand-ins for the small adapter-helper libraries (com.base.adapter, com.adapter.*,
// com.common.adapter, com.a.a; no public artifacts): the one list-adapter body they share. A
// BaseAdapter over a List that inflates the item layout once per row view through the holder
// factory, keeps the holder in it and lets the subclass bind each row in convert(position, holder, item).
// Works for ListView and GridView. Each library's adapter is a thin subclass under its own name.
package com.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemHolderAdapter<T, H extends ViewHolder> extends BaseAdapter {

    /** Makes the holder of one new row view. */
    public interface HolderFactory<H> {
        H create(Context context, ViewGroup parent, int layoutId, int position);
    }

    protected final Context context;
    protected final int layoutId;
    protected final List<T> data;
    private final HolderFactory<H> holderFactory;

    protected ItemHolderAdapter(Context context, int layoutId, List<T> data, HolderFactory<H> holderFactory) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
        this.holderFactory = holderFactory;
    }

    /** Binds one row. */
    protected abstract void convert(int position, H holder, T item);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (H) convertView.getTag();
            holder.position = position;
        } else {
            holder = holderFactory.create(context, parent, layoutId, position);
        }
        convert(position, holder, getItem(position));
        return holder.getConvertView();
    }
}
