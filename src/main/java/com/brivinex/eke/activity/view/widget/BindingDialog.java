/*
 * Shows a caller-supplied view inside a dialog frame that has either a confirm/cancel button row
 * or a single close icon, chosen once by the constructor's flag. The constructor only stores its
 * arguments and picks the window style; onCreate builds the layout, inserts the view and wires the
 * listeners. Cancel and the close icon both dismiss the dialog, while confirm runs only the
 * caller's listener.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvemex.activity.R;

public class BindingDialog extends Dialog {
    Context context;
    View contentView;
    View.OnClickListener confirmListener;
    int gravity;
    boolean withButtons;
    LinearLayout buttonLayout;

    public BindingDialog(Context context, int gravity, View view, View.OnClickListener listener, boolean withButtons) {
        // The flag that chooses the buttons also chooses the window style: a framed style with
        // buttons, a transparent one without.
        super(context, withButtons ? R.style.my_dialog : R.style.my_transparent_dialog);
        this.context = context;
        contentView = view;
        confirmListener = listener;
        this.gravity = gravity;
        this.withButtons = withButtons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_dialog);

        ImageView cancelDialog = (ImageView) findViewById(R.id.cancel_dialog);
        LinearLayout btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        ImageView baseLine = (ImageView) findViewById(R.id.dialog_base_line);
        Button btnConfir = (Button) findViewById(R.id.btn_confir);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);


        // 是否显示控制按钮
        if (withButtons) {
            btnLayout.setVisibility(View.VISIBLE); // 显示控制按钮
            cancelDialog.setVisibility(View.GONE);// 隐藏关闭按钮
        } else {
            btnLayout.setVisibility(View.GONE); // 隐藏控制按钮
            cancelDialog.setVisibility(View.VISIBLE);// 显示关闭按钮
        }
        baseLine.setVisibility(View.GONE); // 隐藏确定和取消中间的分隔线条

        //取消
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingDialog.this.dismiss();
            }

        });

        LinearLayout layout = (LinearLayout) findViewById(R.id.relayout_addview);
        // The caller's view must not already have a parent, because addView throws for a child
        // that is attached elsewhere.
        layout.addView(contentView);

        // The confirm listener is set as given, so the dialog stays open after confirm unless that
        // listener dismisses it; a null listener leaves the button with no click handler.
        btnConfir.setOnClickListener(confirmListener);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingDialog.this.dismiss();
            }
        });

    }

}
