/*
 * Shows a payment screen with a QR code section, a cash section, the amount due and close and
 * confirm actions. initData looks up the views and initListener uses them, so initData must run
 * first. initListener hides the back button, sets the pay title and registers the activity as
 * click listener on four text views.
 */
package com.brivinex.eke.activity.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.cyvemex.activity.R;

public class NewPaymentActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements
        View.OnClickListener {
    /*需要收款的金额是*/
    private TextView mustPayTextView;
    /*二维码支付布局*/
    private RelativeLayout qrcodePaymentLayout;
    /*现金支付布局*/
    private RelativeLayout cashPayLayout;
    /*待支付或已支付未收货图片状态*/
    private ImageView statusImageView;
    /*查看支付状态*/
    private TextView checkPaymentStatusTextView;
    /*关闭*/
    private TextView qrcodeCloseTextView;
    /*确定收到现金*/
    private TextView confirmCashTextView;
    /*关闭*/
    private TextView cashCloseTextView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_payment;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        mustPayTextView = (TextView)findViewById(R.id.must_pay_text_view);
        qrcodePaymentLayout = (RelativeLayout)findViewById(R.id.qrcode_payment_layout);
        cashPayLayout = (RelativeLayout)findViewById(R.id.cash_pay_layout);
         checkPaymentStatusTextView= (TextView)findViewById(R.id.check_payment_status);
        qrcodeCloseTextView = (TextView)findViewById(R.id.qrcode_close_text_view);
        confirmCashTextView = (TextView)findViewById(R.id.confirm_cash_text_view);
        cashCloseTextView = (TextView)findViewById(R.id.cash_close_text_view);

    }

    @Override
    protected void initListener() {
        // With the back button hidden the title bar offers no way back; the title text comes from
        // the pay_title string.
        backImageView.setVisibility(View.GONE);
        titleTextView.setText(getString(R.string.pay_title));
        // The activity itself receives taps on the status check, both close views and the cash
        // confirmation.
        checkPaymentStatusTextView.setOnClickListener(this);
        qrcodeCloseTextView.setOnClickListener(this);
        confirmCashTextView.setOnClickListener(this);
        cashCloseTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
        }
    }
}
