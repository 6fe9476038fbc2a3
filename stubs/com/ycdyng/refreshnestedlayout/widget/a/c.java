// Stand-in for RefreshNestedLayout's shrunk item holder widget.a.c (not served): the holder the
// quick adapter widget.a.f hands to its bind method. a(id) finds a view, a(id, text) sets a text,
// a(id, checked) checks a CompoundButton, b(id, res) sets an image, g(id, visibility) shows or
// hides, b() is the item view.
package com.ycdyng.refreshnestedlayout.widget.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.ycdyng.refreshnestedlayout.widget.adapter.ViewHolderHelper;

public class c extends ViewHolderHelper {

    public c(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    public <V extends View> V a(int viewId) {
        return getView(viewId);
    }

    public c a(int viewId, CharSequence text) {
        setText(viewId, text);
        return this;
    }

    public c a(int viewId, boolean checked) {
        View view = getView(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else {
            view.setSelected(checked);
        }
        return this;
    }

    public c b(int viewId, int resId) {
        setImageResource(viewId, resId);
        return this;
    }

    public c g(int viewId, int visibility) {
        setVisibility(viewId, visibility);
        return this;
    }

    /** The item view. */
    public View b() {
        return getConvertView();
    }
}
