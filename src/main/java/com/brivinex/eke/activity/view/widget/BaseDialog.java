/*
 * Wraps a plain Dialog for subclasses, which supply the layout, the theme and two button ids
 * through abstract getters. The constructor builds everything at once: it inflates the layout,
 * creates the dialog, makes it non-cancelable and wires the cancel button to dismissDialog.
 * Callers attach their own handler to the button returned by getActionButton, then call showAt to
 * size, place and show the window.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cyvemex.activity.R;

public abstract class BaseDialog {
    protected Context mContext;
    protected Dialog dialog = null;
    protected View contentView = null;
    public int themeResId = 0;

    protected  Button actionButton;

    /**
     * 获取布局资源文件
     */
    public abstract int getLayoutResId();

    public abstract int getThemeResId();

    public abstract int getActionButtonId();
    public abstract int getCancelButtonId();

    public BaseDialog(Context context) {
        mContext = context;
        // initDialog runs from this constructor and calls the abstract getters before any subclass
        // field initialisers have run, so those getters must return constants rather than subclass
        // state.
        initDialog();
    }

    protected void initDialog(){
        contentView = LayoutInflater.from(mContext).inflate(getLayoutResId(), null);
        // A theme id of zero or below falls back to the shared base_dialog style.
        if (getThemeResId()<=0){
            dialog = new Dialog(mContext, R.style.base_dialog);

        }else {

            dialog = new Dialog(mContext, getThemeResId());
        }
        dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        // With both flags off, neither the back key nor an outside tap closes the dialog; only the
        // cancel button or dismissDialog does.
        dialog.setCancelable(false);
        dialog.setContentView(contentView);
        actionButton = (Button) contentView.findViewById(getActionButtonId());
        Button cancelButton = (Button) contentView.findViewById(getCancelButtonId());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    public Button getActionButton() {
        return actionButton;
    }

    public void showAt(int width, int height, int gravity) {
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(gravity);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The values are applied as given, so pixel sizes and the MATCH_PARENT and WRAP_CONTENT
        // constants all work.
        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);// 将属性设置给窗体
        dialog.show();
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Keeps the dialog, so the same instance can be shown again with showAt.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
        }
    }

};
