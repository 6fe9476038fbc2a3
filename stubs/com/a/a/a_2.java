// Stand-in for the shrunk adapter-helper library com.a.a (no public artifact): the item holder
// "a" of the adapter com.a.a.d. It holds one inflated item view and caches its child views.
// a(id) finds a view, a(id, text) sets a text, b(id, res) an image, g(id, visibility) shows or
// hides, a(id, url, loader, options) shows an image from a URL, a(id, listener) sets a click
// listener, a() is the item view and b() the row position.
// Thin subclass of the shared holder com.base.adapter.ViewHolder under the shrunk member names.
package com.a.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.base.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class a_2 extends ViewHolder {

    a_2(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    public <V extends View> V a(int viewId) {
        return getView(viewId);
    }

    public a_2 a(int viewId, CharSequence text) {
        return (a_2) setText(viewId, text);
    }

    public a_2 b(int viewId, int resId) {
        return (a_2) setImageResource(viewId, resId);
    }

    public a_2 g(int viewId, int visibility) {
        return (a_2) setVisibility(viewId, visibility);
    }

    public a_2 a(int viewId, String url, ImageLoader imageLoader, DisplayImageOptions options) {
        return (a_2) setImageUrl(viewId, url, imageLoader, options);
    }

    public a_2 a(int viewId, View.OnClickListener listener) {
        return (a_2) setOnClickListener(viewId, listener);
    }

    /** The item view. */
    public View a() {
        return getConvertView();
    }

    /** The row position. */
    public int b() {
        return getPosition();
    }
}
