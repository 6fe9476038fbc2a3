/*
 * Shows a centred dialog with an optional image and a product name. Each constructor stores the
 * context and the shared ImageLoader singleton, and nothing else happens until showSurprise is
 * called. showSurprise builds the whole view, sizes the window, binds the data and shows the
 * dialog, so callers use it instead of show(). The understand button only dismisses the dialog.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;

public class CouponSurpriseDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so that showSurprise can inflate its layout and read the screen width. Each constructor
     * sets it.
     */
    private Context context;

    private TextView understandButton;

    private ImageView surpriseImage;

    private TextView productNameText;

    private ImageLoader imageLoader;

    public CouponSurpriseDialog(@android.support.annotation.NonNull Context context) {
        super(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    public CouponSurpriseDialog(@android.support.annotation.NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    protected CouponSurpriseDialog(@android.support.annotation.NonNull Context context, boolean cancelable, @android.support.annotation.Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A new layout is inflated on every call, so a repeated call replaces the content view and
     * rebinds all three view fields. onCreate only calls super, so this is the only place the
     * content is set.
     */
    public void showSurprise(String imageUrl, String productName) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_coupon_little_surprise, null);
        understandButton = (TextView) layout.findViewById(R.id.tv_understand_btn);
        surpriseImage = (ImageView) layout.findViewById(R.id.iv_surprise);
        productNameText = (TextView) layout.findViewById(R.id.tv_productName);
        understandButton.setOnClickListener(this);
        setContentView(layout);
        Window dialogWindow = getWindow();
        //动画效果
        dialogWindow.setWindowAnimations(R.style.window_animation);
        //设置窗口显示区域
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();


        // The window is 90% of the screen width, with the fraction truncated by the cast. For
        // example, a width of 1080 gives 972 px and 1079 gives 971.
        lp.width = (int) (AndroidUtils.getScreenWidth(context) * 0.9);


        //显示居中
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        // A null or empty URL skips loading, so the freshly inflated ImageView keeps its layout
        // default.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageLoader.displayImage(imageUrl, surpriseImage);
        }
        // The product name is set whether or not an image was loaded.
        productNameText.setText(productName);

        show();
    }

    @Override
    public void onClick(View v) {
        // Only the understand button is given this listener, so that case is the only one that can
        // match.
        switch (v.getId()) {
            case R.id.tv_understand_btn:
                dismiss();
                break;

        }
    }
}
