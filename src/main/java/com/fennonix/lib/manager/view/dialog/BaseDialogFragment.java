/*
 * Dialog fragment base: onCreateView drops the title bar, inflates the layout from
 * getLayoutResId() and keeps the result in contentView for subclasses.
 */
package com.fennonix.lib.manager.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 基类对话框
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog window's content is set, so it comes before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除dialog标题栏
        contentView = inflater.inflate(getLayoutResId(), container);
        return contentView;
    }

    /**
     * 获取布局文件
     *
     * @return int
     */
    public abstract int getLayoutResId();

}
