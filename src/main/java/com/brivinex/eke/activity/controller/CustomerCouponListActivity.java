/*
 * Lists coupons handed over in the launching intent and lets the caller pick one by index.
 * initData takes the serialized coupon list and a data type, and finishes at once when the list is
 * missing or empty. setupView builds the adapter from them. Row taps act only when dataType is 0:
 * a checked coupon is unchecked in place, otherwise its position is returned with RESULT_OK. A
 * RESULT_OK reply under request code 1021 is handled the same way, without the dataType check.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivinex.eke.activity.adapter.CouponAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.model.vo.CouponModel;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 优惠券列表
 */
public class CustomerCouponListActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    private ListView listView;
    private CouponAdapter adapter;

    /**
     * 0 when the data_type extra is absent; any other value makes row taps do nothing.
     */
    private int dataType;
    private List<CouponModel> coupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras().containsKey("coupon_list")) {
            coupons = (List<CouponModel>) getIntent().getSerializableExtra("coupon_list");
        }
        if (intent != null && intent.getExtras().containsKey("data_type")) {
            dataType = getIntent().getIntExtra("data_type", 0);
        }
        // Closes the screen when there is no coupon to choose from.
        if (coupons == null || coupons.size() <= 0) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_coupon_list;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.coupon_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataType==0){
                    CouponModel couponModel = adapter.getCouponModel(position);
                    // Tapping an already checked coupon clears its check and stays on screen;
                    // tapping an unchecked one selects it and returns.
                    if (couponModel.isChecked()) {
                        couponModel.setChecked(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent();
                        // Only the position is returned, and the caller maps it back to the list
                        // it sent; for example, position 1 means its second coupon.
                        intent.putExtra("select_item", position);
                        setResult(RESULT_OK, intent);
                        CustomerCouponListActivity.this.finish();
                    }
                }
            }
        });
    }

    @Override
    protected void setupView() {
        titleTextView.setText(R.string.available_coupon);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupAdapter();

        // Replaces the listener set above, so back goes through the checked test. If no coupon is
        // checked, the result code becomes 0 (RESULT_CANCELED) before finishing; if one is, any
        // earlier result stays. With a null or empty list, back does nothing.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coupons != null && coupons.size() > 0) {
                    boolean ischecked = false;
                    for (int i = 0; i < coupons.size(); i++) {
                        if (coupons.get(i).isChecked()) {
                            ischecked = true;
                            break;
                        }
                    }
                    if (!ischecked) {
                        setResult(0);
                    }
                    finish();
                }
            }
        });

    }

    private void setupAdapter() {
        adapter = new CouponAdapter(this, coupons,dataType);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        super.onReceiveHttpResponseEvent(eventMessage);
        // Always claims the event after the base handler has seen it.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1021:
                if (RESULT_OK == resultCode) {
                    // Same choice as a row tap: a checked coupon at the returned index is
                    // unchecked, otherwise the index goes back to this screen's caller and the
                    // screen finishes.
                    int position = data.getExtras().getInt("select_item");
                    CouponModel couponModel = adapter.getCouponModel(position);
                    if (couponModel.isChecked()) {
                        couponModel.setChecked(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("select_item", position);
                        setResult(RESULT_OK, intent);
                        CustomerCouponListActivity.this.finish();
                    }
                }
                break;
        }
    }
}
