/*
 * A BaseDialog variant whose layout puts a ListView above the multi-line input. It reports theme 0
 * and the ok and cancel ids. getContentListView looks the list up in the inherited contentView on
 * each call, so that view must already exist.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.widget.ListView;

import com.cyvemex.activity.R;

public class MultiLineListInputDialog extends BaseDialog {
    public MultiLineListInputDialog(Context context) {
        super(context);
    }

    public ListView getContentListView() {
        return (ListView) contentView.findViewById(R.id.content_list_view);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_multi_line_with_top_list_view_input;
    }

    @Override
    public int getThemeResId() {
        return 0;
    }

    @Override
    public int getActionButtonId() {
        return R.id.ok_button;
    }

    @Override
    public int getCancelButtonId() {
        return R.id.cancel_button;
    }
}
