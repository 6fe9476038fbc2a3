// Stand-in for the shrunk adapter-helper library com.a.a (no public artifact): the item holder
// "a" of the adapter com.a.a.d. It holds one inflated item view and caches its child views.
// a(id) finds a view, a(id, text) sets a text, b(id, res) an image, g(id, visibility) shows or
// hides, a(id, url, loader, options) shows an image from a URL, a(id, listener) sets a click
// listener, a() is the item view and b() the row position.
package com.a.a;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class a_2 {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();
    int position;

    a_2(Context context, ViewGroup parent, int layoutId, int position) {
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.position = position;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V a(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public a_2 a(int viewId, CharSequence text) {
        TextView view = a(viewId);
        view.setText(text);
        return this;
    }

    public a_2 b(int viewId, int resId) {
        ImageView view = a(viewId);
        view.setImageResource(resId);
        return this;
    }

    public a_2 g(int viewId, int visibility) {
        a(viewId).setVisibility(visibility);
        return this;
    }

    public a_2 a(int viewId, String url, ImageLoader imageLoader, DisplayImageOptions options) {
        ImageView view = a(viewId);
        imageLoader.displayImage(url, view, options);
        return this;
    }

    public a_2 a(int viewId, View.OnClickListener listener) {
        a(viewId).setOnClickListener(listener);
        return this;
    }

    /** The item view. */
    public View a() {
        return convertView;
    }

    /** The row position. */
    public int b() {
        return position;
    }
}
