// Stand-in for the helper library com.common.adapter (no public artifact): a BaseAdapter over a
// List that inflates the item layout once per row view, keeps an AdapterViewHolder in it and lets
// the subclass bind each row by overriding convert(position, AdapterViewHolder, item) or
// convert(position, ViewHolder, item).
package com.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutId;
    protected final List<T> data;

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    protected void convert(int position, AdapterViewHolder holder, T item) {
    }

    protected void convert(int position, ViewHolder holder, T item) {
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof AdapterViewHolder) {
            holder = (AdapterViewHolder) convertView.getTag();
            holder.position = position;
        } else {
            holder = new AdapterViewHolder(context, parent, layoutId, position);
        }
        T item = getItem(position);
        convert(position, holder, item);
        convert(position, (ViewHolder) holder, item);
        return holder.getConvertView();
    }
}
