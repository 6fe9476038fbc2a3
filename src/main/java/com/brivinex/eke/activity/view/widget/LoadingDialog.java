/*
 * Shows a progress dialog with one text line, set to the constructor's message or to the app's
 * loading string when that message is null or empty. The setters update both the text view and the
 * stored message.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.cyvemex.activity.R;

public class LoadingDialog extends Dialog {

    private TextView loadingText;
    private Context context;
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.progress_dialog);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        loadingText = (TextView) findViewById(R.id.loadingTv);
        String defValue = context.getString(R.string.app_loading);
        String msg = !TextUtils.isEmpty(message) ? message : defValue;
        loadingText.setText(msg);
    }

    /**
     * loadingText is assigned only in onCreate, so these setters need the dialog to be created
     * first; before that the field is null.
     */
    public void setMessage(String msg) {
        loadingText.setText(msg);
        message = msg;
    }

    public void setMessageResId(int resId) {
        String msg = context.getResources().getString(resId);
        loadingText.setText(msg);
        message = msg;
    }
}
