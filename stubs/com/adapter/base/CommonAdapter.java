// Stand-in for the adapter helper library com.adapter.base (no public artifact): a BaseAdapter over a List
// that inflates the item layout once per row view, keeps a ViewHolder in it and lets the subclass bind
// each row in convert(position, holder, item).
package com.adapter.base;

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

    /** Binds one row. */
    protected abstract void convert(int position, ViewHolder holder, T item);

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
        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        } else {
            holder = new ViewHolder(context, parent, layoutId, position);
        }
        convert(position, holder, getItem(position));
        return holder.getConvertView();
    }
}
