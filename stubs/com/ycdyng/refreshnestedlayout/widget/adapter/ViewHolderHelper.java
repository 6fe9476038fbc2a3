// Stand-in for RefreshNestedLayout's widget.adapter.ViewHolderHelper (not served): the item holder
// of QuickAdapter with the image setter.
package com.ycdyng.refreshnestedlayout.widget.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewHolderHelper extends BaseAdapterHelper {

    public ViewHolderHelper(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    public ViewHolderHelper setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }
}
