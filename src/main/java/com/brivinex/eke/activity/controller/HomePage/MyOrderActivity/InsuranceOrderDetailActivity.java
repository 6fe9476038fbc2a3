/*
 * Shows the name and phone of an insurance order passed in the data extra. Tapping the phone opens
 * the dialer. If no order is passed, the screen closes at once.
 */
package com.brivinex.eke.activity.controller.HomePage.MyOrderActivity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.model.vo.InsuranceOrderVo;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.cyvemex.activity.R;

/**
 * 保险订单详情。extras：data 为列表中的保险订单（InsuranceOrderVo）；点手机号可拨打。
 */
public class InsuranceOrderDetailActivity extends BaseTitleActivity<GuideAppLike> {

    private TextView nameTextView;
    private TextView phoneTextView;
    /**
     * Set in initData from the serializable data extra; onClick reads it again to build the dial
     * URI.
     */
    private InsuranceOrderVo order;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_order_detail;
    }

    @Override
    protected void initView() {
        nameTextView = (TextView) findViewById(R.id.customer_name_text_view);
        phoneTextView = (TextView) findViewById(R.id.customer_phone_text_view);
    }

    @Override
    protected void initData() {
        titleTextView.setText("保险订单详情");
        order = (InsuranceOrderVo) getIntent().getSerializableExtra("data");
        // Without an order there is nothing to show, so the screen finishes before it touches the
        // views.
        if (order == null) {
            finish();
            return;
        }
        nameTextView.setText(order.getName());
        phoneTextView.setText(order.getPhone());
    }

    @Override
    protected void initListener() {
        // The listener is attached even when initData has already finished the screen, and onClick
        // rechecks order for that reason.
        phoneTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.customer_phone_text_view:
                if (order != null && !TextUtils.isEmpty(order.getPhone())) {
                    // ACTION_DIAL with a tel: URI only pre-fills the dialer and does not place the
                    // call. An empty phone is skipped above.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getPhone())));
                }
                break;
            default:
                break;
        }
    }
}
