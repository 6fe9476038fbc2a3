/*
 * Shows a bottom-anchored confirmation dialog whose text is built by formatting the order name
 * into a string resource. The layout is inflated in onCreate, so the views exist only once the
 * dialog is first shown. initViews then fills in the text and routes both the OK and the cancel
 * views to the same click handler. Every click closes the dialog first and then passes the clicked
 * view to the optional listener.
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

/**
 * 确认指派订单的底部弹出框
 */
public class AssignOrderConfirmDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private String orderName;

    public AssignOrderConfirmDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
    }

    /**
     * Only this constructor sets orderName; with the two-argument constructor it is still null
     * when initViews formats the confirmation text.
     */
    public AssignOrderConfirmDialog(Context context, int theme, String orderName) {
        super(context, theme);

        this.context = context;
        this.orderName = orderName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_asign_order_selector_confirm, null);
        setContentView(rootView);

        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only the gravity is changed here; the window's width and height keep their current
        // values.
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        initViews(rootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews(View rootView) {
        TextView orderNameConfirmContent = (TextView) rootView.findViewById(R.id.asign_name_confirm_content);
        orderNameConfirmContent.setText(String.format(context.getString(R.string.asign_order_selector_confirm_format), orderName));

        rootView.findViewById(R.id.asign_ok_text_view).setOnClickListener(this);
        rootView.findViewById(R.id.asign_cancel_text_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // 先关闭弹出框，再触发点击事件
        dismiss();
        // Both OK and cancel arrive here, so the listener must compare the view id to tell them
        // apart; with no listener set, a click only dismisses the dialog.
        if (listener != null) {
            listener.onConfirm(v);
        }
    }

    public void setListener(OrderConfirmListener listener) {
        this.listener = listener;
    }

    private OrderConfirmListener listener;

    public interface OrderConfirmListener {
        void onConfirm(View v);
    }
}
