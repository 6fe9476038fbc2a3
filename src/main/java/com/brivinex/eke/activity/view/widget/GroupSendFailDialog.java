/*
 * Centred prompt shown after a failed send, 70% of the screen wide, with send-again and give-up
 * buttons. The layout and window are set up in onCreate. Each button calls its matching listener
 * method and then dismisses the dialog. With no listener set, the buttons do nothing and the
 * dialog stays open.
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

import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;

/**
 * Description: 发送失败提示Dialog
 * Language:Java
 */
public class GroupSendFailDialog extends Dialog implements View.OnClickListener {
    
    private OnSendFailListener listener;
    
    private Context context;
    
    
    /**
     * This constructor uses the default dialog theme.
     */
    public GroupSendFailDialog(Context context) {
        super(context);
        this.context = context;
    }
    
    public GroupSendFailDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layout = LayoutInflater.from(context).inflate(R.layout.group_send_fail_dialog_views, null);
        setContentView(layout);
        // Buttons are wired before the window is sized. The two steps do not depend on each other.
        bindButtons(layout);
        
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        
        // For example, a screen width of 1080 gives 756 px, with the fraction truncated by the
        // cast.
        params.width = (int) (AndroidUtils.getScreenWidth(context) * 0.7);
        
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
    
    private void bindButtons(View layout) {
        layout.findViewById(R.id.send_again_bt).setOnClickListener(this);
        layout.findViewById(R.id.quit_send_bt).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        //再次发送
            case R.id.send_again_bt:
                // dismiss is inside the null check, so with no listener the dialog stays open.
                if (null != listener) {
                    listener.onSendAgain();
                    dismiss();
                }
                break;
        //放弃发送
            case R.id.quit_send_bt:
                if (null != listener) {
                    listener.onQuitSend();
                    dismiss();
                }
                break;
        }
    }
    
    public void setListener(OnSendFailListener listener) {
        this.listener = listener;
    }

    /**
     * Another name for setListener. Both replace the same single field.
     */
    public void setOnSendFailListener(OnSendFailListener listener) {
        setListener(listener);
    }
    
    public interface OnSendFailListener {
        /**
         * 再次发送
         */
        void onSendAgain();
        
        /**
         * 放弃发送
         */
        void onQuitSend();
    }
    
}
