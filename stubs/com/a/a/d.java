// Stand-in for the shrunk adapter-helper library com.a.a (no public artifact): the common adapter
// "d" over a List. It inflates the item layout once per row view, keeps an a_2 holder in it and
// lets the subclass bind each row in a(position, holder, item). Works for ListView and GridView.
package com.a.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class d<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutId;
    protected final List<T> data;

    public d(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    protected abstract void a(int position, a_2 holder, T item);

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
        a_2 holder;
        if (convertView != null && convertView.getTag() instanceof a_2) {
            holder = (a_2) convertView.getTag();
            holder.position = position;
        } else {
            holder = new a_2(context, parent, layoutId, position);
        }
        a(position, holder, getItem(position));
        return holder.a();
    }
}
