/*
 * Screen where a coupon code is typed by hand and looked up on the server; a match opens
 * ConfirmVerifyCouponActivity with the parsed coupon and this screen closes. The confirm click
 * validates the input, disables the button and sends GET_COUPON_BY_BAR_CODE. The response handler
 * re-enables the button, then either opens the confirm page, shows the server's error text, or
 * shows a network-error toast. Keeping the button disabled between request and response stops a
 * repeat tap from sending a second lookup.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手动输入券码核销：按券码查询顾客优惠券（Order.GET_COUPON_BY_BAR_CODE），
 * 查到后进入核销确认页（与扫码核销相同）。
 */
public class VerifyCouponInputActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private EditText codeEditText;
    private View confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_coupon_input;
    }

    @Override
    protected void initView() {
        codeEditText = (EditText) findViewById(R.id.coupon_code_edit_text);
        confirmButton = findViewById(R.id.confirm_button);
    }

    @Override
    protected void initData() {
        titleTextView.setText("输入券码");
    }

    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // Hide the keyboard before finishing so it is not left open after this screen
                // closes.
                hidenSoftInput();
                finish();
                break;
            case R.id.confirm_button:
                // Trimmed, so a code made only of spaces counts as empty and is rejected with a
                // toast and no request.
                String code = codeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(mContext, "请输入券码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stays disabled until the response for this action arrives; the handler
                // re-enables it before looking at the status.
                confirmButton.setEnabled(false);
                Map<String, String> params = new HashMap<>();
                params.put("token", mApp.getToken());
                params.put("barCode", code);
                sendHttpRequest(params, OrderHttpAction.GET_COUPON_BY_BAR_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base handler gets the first look; this code runs only when it returns false, and
        // events for other actions are ignored here.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (OrderHttpAction.GET_COUPON_BY_BAR_CODE.equals(event.actionEnum)) {
                confirmButton.setEnabled(true);
                // SUCCESS with a customerCouponVo key opens the confirm page with the coupon as
                // the Serializable extra data; SUCCESS without that key is still reported as not
                // found.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject data = JSONObject.parseObject((String) event.obj);
                    if (data != null && data.containsKey("customerCouponVo")) {
                        Bundle bundle = new Bundle();
                        // The coupon is carried as a nested JSON string, so it is read with
                        // getString and parsed a second time into SalesCouponVo.
                        bundle.putSerializable("data", JSON.parseObject(data.getString("customerCouponVo"), SalesCouponVo.class));
                        Intent intent = new Intent(mContext, ConfirmVerifyCouponActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, "未找到该优惠券", Toast.LENGTH_SHORT).show();
                    }
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    // NOT_ZERO carries a JSON body; its errmsg is shown when present, otherwise
                    // the generic not-found text.
                    JSONObject error = JSONObject.parseObject((String) event.obj);
                    Toast.makeText(mContext, error != null && error.containsKey("errmsg")
                            ? error.getString("errmsg") : "未找到该优惠券", Toast.LENGTH_SHORT).show();
                } else {
                    // Any other status is treated as a network failure.
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Returns true for every event, including ones for other actions.
        return true;
    }
}
