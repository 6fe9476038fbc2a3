/*
 * Centred dialog that shows a grab-order failure message and offers two actions. The layout,
 * window settings and bindings are built in onCreate, so the message has to come from the
 * constructor before the first show. Both the close icon and the view-other-orders button dismiss
 * the dialog and then pass the clicked view to the listener.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvemex.activity.R;

public class GrabOrderFailDialog extends Dialog implements View.OnClickListener {

    private Context context;

    /**
     * Stays null when the two-argument constructor is used. It is read once, in bindViews.
     */
    private String message;

    private OnOrderFailListener listener;

    public GrabOrderFailDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public GrabOrderFailDialog(Context context, int themeResId, String message) {
        super(context, themeResId);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here rather than in a show method, so it is built once per dialog instance.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_grab_order_fail, null);
        setContentView(layout);
        Window dialogWindow = getWindow();
        //动画效果
        dialogWindow.setWindowAnimations(R.style.window_animation);
        //设置窗口显示区域
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //显示居中
        lp.gravity = Gravity.CENTER;
        // Only the gravity changes, so the width stays whatever the theme gives.
        dialogWindow.setAttributes(lp);
        bindViews(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void bindViews(View layout) {
        TextView messageTextView = (TextView) layout.findViewById(R.id.grab_fail_message);
        messageTextView.setText(this.message);
        // Both actions share onClick. The listener tells them apart by view id.
        layout.findViewById(R.id.grab_fail_view_other_order).setOnClickListener(this);
        layout.findViewById(R.id.right_top_close_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed whether or not a listener is set, and before the listener runs.
        dismiss();
        if (null != listener) {
            listener.onViewClick(view);
        }
    }

    public void setListener(OnOrderFailListener listener) {
        this.listener = listener;
    }

    public interface OnOrderFailListener {

        void onViewClick(View view);

    }

}
