/*
 * Configures BaseDialog through its overrides: a multi-line input layout, theme 0, and the ok and
 * cancel button ids that BaseDialog uses for its actions.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;

import com.cyvemex.activity.R;

public class MultiLineInputDialog extends BaseDialog {

    public MultiLineInputDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_multi_line_input;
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
