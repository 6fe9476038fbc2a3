/*
 * Shows a result screen after a coupon payment, reading the order id from the launching intent and
 * offering two buttons. initListener calls setupView, which closes the screen at once when the
 * order_id_key extra is absent. The home button returns to the main tab screen and closes this
 * one. The detail button opens the order detail with the stored order id and leaves this screen
 * open.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.cyvemex.activity.R;

public class CouponPayShowActivity extends BaseTitleActivity<GuideAppLike> {
    private String orderId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_pay_show;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.goto_home_button).setOnClickListener(this);
        findViewById(R.id.verify_detail_button).setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        setupView();
    }

    protected void setupView() {
        Intent intent = getIntent();
        if (intent.hasExtra("order_id_key")) {
            orderId = intent.getExtras().getString("order_id_key");
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                break;
            case R.id.goto_home_button:
                Intent intent = new Intent(CouponPayShowActivity.this, SaleMainTabActivity.class);
                // NEW_TASK with SINGLE_TOP reuses a main tab instance already at the top instead
                // of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                CouponPayShowActivity.this.finish();
                break;
            case R.id.verify_detail_button:
                Intent intent1 = new Intent(mContext, OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("order_id_key", orderId);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, with no result set.
        this.finish();
    }

}
