/*
 * Collects a customer balance refund request and sends it to the server. The customer id comes
 * from the "data" long extra. onClick keeps the three refund-method radios mutually exclusive by
 * hand, records the chosen method in refundWay, and shows the account row only for method 2. The
 * confirm button validates the account and the two amount fields, fills blanks with "0", and then
 * submitRefund posts the form. The response handler closes the screen on success or toasts the
 * server's errmsg on failure, and every exit goes through onBackPressed, which returns RESULT_OK.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RefundMoneyActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    //数据
    private long customerId = 0;//顾客Id
    /**
     * Changes only in onClick; submitRefund reads it both as the method code and to decide whether
     * to send the account field.
     */
    private int refundWay = 2;//退款方式：1 微信退款 2 支付宝退款 3 线下现金退款

    //控件
    private RadioButton wechatModeRadio;//微信零钱退款
    private RadioButton payForModeRadio;//支付宝退款
    private RadioButton cashModeRadio;//线下现金退款
    private RelativeLayout refundAccountLayout;//退款账户输入框-支付宝退款独有
    private ImageView refundAccountHelp;//退款账户提示
    private ImageView realMoneyHelp;//实际退钱提示
    private ImageView accountMoneyHelp;//账户扣减提示
    private EditText accountNumberEdit;//退款账户输入框-支付宝退款独有
    private EditText refundRealMoneyEdit;//实际退款金额输入框
    private EditText refundAccountMoneyEdit;//账户扣减金额输入框
    private TextView enterButton;//确定退款

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund_money;
    }


    @Override
    protected void initView() {
        Intent intent = getIntent();
        // Reads the customer id only when the extra is present, so a missing extra leaves
        // customerId at its default.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            customerId = intent.getLongExtra("data", 0L);
        }
    }

    @Override
    protected void initData() {
        wechatModeRadio = (RadioButton) findViewById(R.id.wechat_mode_radio_button);
        payForModeRadio = (RadioButton) findViewById(R.id.pay_for_mode_radio_button);
        cashModeRadio = (RadioButton) findViewById(R.id.cash_mode_radio_button);
        refundAccountLayout = (RelativeLayout) findViewById(R.id.refund_account_rl);
        refundAccountHelp = (ImageView) findViewById(R.id.ig_refund_account_help);
        realMoneyHelp = (ImageView) findViewById(R.id.ig_refund_reality_money_help);
        accountMoneyHelp = (ImageView) findViewById(R.id.ig_refund_account_money_help);
        accountNumberEdit = (EditText) findViewById(R.id.account_number_tv);
        refundRealMoneyEdit = (EditText) findViewById(R.id.refund_reality_money_tv);
        refundAccountMoneyEdit = (EditText) findViewById(R.id.refund_account_money_tv);
        enterButton = (TextView) findViewById(R.id.refund_money_enter_btn);
        // All seven views route to the single onClick below, which tells them apart by view id.
        wechatModeRadio.setOnClickListener(this);
        payForModeRadio.setOnClickListener(this);
        cashModeRadio.setOnClickListener(this);
        refundAccountHelp.setOnClickListener(this);
        realMoneyHelp.setOnClickListener(this);
        accountMoneyHelp.setOnClickListener(this);
        enterButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        titleTextView.setText("申请退款");
        // Syncs the account row and the other two radios with whichever radio the layout already
        // checks, before any click; refundWay is not touched here.
        if (payForModeRadio.isChecked()) {
            refundAccountLayout.setVisibility(View.VISIBLE);
            wechatModeRadio.setChecked(false);
            cashModeRadio.setChecked(false);
        } else if (wechatModeRadio.isChecked()) {
            refundAccountLayout.setVisibility(View.GONE);
            payForModeRadio.setChecked(false);
            cashModeRadio.setChecked(false);
        } else {
            refundAccountLayout.setVisibility(View.GONE);
            payForModeRadio.setChecked(false);
            wechatModeRadio.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The radios are handled as plain click targets: each case checks its own radio and clears
        // the other two explicitly, so exclusivity does not depend on a RadioGroup.
        switch (v.getId()) {
            case R.id.back_image_view:
                // Goes through the override below, so leaving by this path also sets RESULT_OK.
                onBackPressed();
                break;
            case R.id.wechat_mode_radio_button://微信零钱退款
                refundWay = 1;
                wechatModeRadio.setChecked(true);
                payForModeRadio.setChecked(false);
                cashModeRadio.setChecked(false);
                refundAccountLayout.setVisibility(View.GONE);
                break;
            case R.id.pay_for_mode_radio_button://支付宝退款
                refundWay = 2;
                wechatModeRadio.setChecked(false);
                payForModeRadio.setChecked(true);
                cashModeRadio.setChecked(false);
                refundAccountLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.cash_mode_radio_button://线下现金退款
                refundWay = 3;
                wechatModeRadio.setChecked(false);
                payForModeRadio.setChecked(false);
                cashModeRadio.setChecked(true);
                refundAccountLayout.setVisibility(View.GONE);
                break;
            case R.id.ig_refund_account_help://退款账户帮助
                ToastUtils.showToast(mContext, "退款进入支付宝余额内");
                break;
            case R.id.ig_refund_reality_money_help://实际退款金额帮助
                ToastUtils.showToast(mContext, "实际退给顾客的钱");
                break;
            case R.id.ig_refund_account_money_help://账户退款金额帮助
                ToastUtils.showToast(mContext, "云店内扣减的钱");
                break;
            case R.id.refund_money_enter_btn:
                // Validation runs in order: the Alipay account first, then at least one amount;
                // each failure toasts and returns before any request is made.
                if (payForModeRadio.isChecked() && accountNumberEdit.getText().length() == 0) {
                    ToastUtils.showToast(mContext, "请填写支付宝账户");
                    return;
                }
                if (refundRealMoneyEdit.getText().length() == 0 && refundAccountMoneyEdit.getText().length() == 0) {
                    ToastUtils.showToast(mContext, "至少填写一项退款金额");
                    return;
                }
                // Blank amount fields are written back as "0", so the user sees the zero and
                // submitRefund sends "0" rather than an empty value; for example, real money
                // "12.5" with a blank deduction becomes "12.5" and "0".
                if (refundRealMoneyEdit.getText().length() == 0) {
                    refundRealMoneyEdit.setText("0");
                }
                if (refundAccountMoneyEdit.getText().length() == 0) {
                    refundAccountMoneyEdit.setText("0");
                }
                // The test compares text, so it catches only the case where both fields read
                // exactly "0"; any other entry goes on to CommonUtils.isValidAmount, and both
                // fields must pass it.
                if (refundRealMoneyEdit.getText().toString().equals("0") && refundAccountMoneyEdit.getText().toString().equals("0")) {
                    ToastUtils.showToast(mContext, "至少填写一项退款金额");
                } else if (CommonUtils.isValidAmount(refundRealMoneyEdit.getText().toString()) &&
                        CommonUtils.isValidAmount(refundAccountMoneyEdit.getText().toString())) {
                    //确定退款
                    submitRefund();
                } else {
                    ToastUtils.showToast(mContext, "退款金额填写有误");
                }
                break;
        }
    }

    /**
     * 申请退款
     */
    private void submitRefund() {
        // Builds the form from the current field text at the moment of the call; no amount parsing
        // happens here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mApp.getToken());
        params.put("customerId", String.valueOf(customerId));
        // applyValue takes the account-deduction field and refundValue takes the real-money field.
        params.put("applyValue", String.valueOf(refundAccountMoneyEdit.getText()));
        params.put("refundValue", String.valueOf(refundRealMoneyEdit.getText()));
        params.put("refundWay", String.valueOf(refundWay));
        // The account is sent only for method 2; the other methods still send the key, with an
        // empty value.
        if (refundWay == 2) {
            params.put("refundAccount", String.valueOf(accountNumberEdit.getText()));
        } else {
            params.put("refundAccount", "");
        }
        sendHttpRequest(params, OrderHttpAction.APPLY_CUSTOMER_BALANCE_REFUND);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        // The base class gets the first chance at the message; if it reports the message handled,
        // this screen does nothing further.
        if (super.onReceiveHttpResponseEvent(msg)) {
            return true;
        }
        if (OrderHttpAction.APPLY_CUSTOMER_BALANCE_REFUND.equals(msg.actionEnum)) {
            // Success closes the screen through onBackPressed. A NOT_ZERO result expects msg.obj
            // to be a JSON string with an errmsg field. Any other event type for this action is
            // ignored.
            if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {//成功申请退款
                onBackPressed();
            } else if (msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {//失败
                JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                ToastUtils.showToast(mContext, jsonObject.getString("errmsg"));
            }
        }
        // Returns true for every message that reaches this point, including those for other
        // actions.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with an empty intent, whether or not a refund was submitted, so
        // a caller cannot tell the two cases apart by result code.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
