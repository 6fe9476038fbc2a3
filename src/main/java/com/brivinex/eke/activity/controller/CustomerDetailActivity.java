/*
 * Shows one customer's profile and routes taps to the chat, label, extra-info and balance screens.
 * initData reads customer_id, renders the locally cached record, then sends GET_CUSTOMER_DETAIL.
 * The response handler replaces the shared customerBean field with the first returned entry and
 * renders again. showCustomer and the chat entry both read customerBean, so each sees whichever
 * record arrived last.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 顾客详情。extras：customer_id。
 * 通过 User.GET_CUSTOMER_DETAIL 取顾客资料，提供聊天、标签、扩展资料、储值余额入口。
 */
public class CustomerDetailActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView phoneTextView;
    private TextView levelTextView;

    /**
     * Read from the customer_id extra, and 0 when the extra is absent. It is passed unchanged to
     * the label, extra-info and balance screens.
     */
    private long customerId;
    /**
     * Null until a cached or server record is found; a successful detail response replaces it.
     */
    private CustomerBean customerBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_detail;
    }

    @Override
    protected void initView() {
        avatarImageView = (ImageView) findViewById(R.id.avatar_image_view);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
        phoneTextView = (TextView) findViewById(R.id.phone_text_view);
        levelTextView = (TextView) findViewById(R.id.level_text_view);
    }

    @Override
    protected void initData() {
        customerId = getIntent().getLongExtra("customer_id", 0);
        titleTextView.setText("顾客详情");
        // 先用本地缓存的顾客显示，再向服务端取最新资料
        customerBean = CommonUtils.findCustomerBean(mApp, customerId);
        showCustomer();
        requestCustomerDetail();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.chat_layout).setOnClickListener(this);
        findViewById(R.id.label_layout).setOnClickListener(this);
        findViewById(R.id.extra_info_layout).setOnClickListener(this);
        findViewById(R.id.balance_layout).setOnClickListener(this);
    }

    /**
     * The id is sent as the customerIds string, so 42 becomes "42". The reply is handled in
     * onReceiveHttpResponseEvent, not here.
     */
    private void requestCustomerDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("customerIds", String.valueOf(customerId));
        sendHttpRequest(params, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    private void showCustomer() {
        // If neither the cache nor the server has supplied a record with a CustomerVo, the views
        // keep their layout defaults.
        if (customerBean == null || customerBean.getCustomerVo() == null) {
            return;
        }
        CustomerVo vo = customerBean.getCustomerVo();
        // A non-empty note name wins over the real name, so note "Ms. Li" shows instead of "Li
        // Hua". An empty or null note falls back to getName.
        String name = !TextUtils.isEmpty(vo.getNameComment()) ? vo.getNameComment() : vo.getName();
        nameTextView.setText(name);
        phoneTextView.setText(vo.getPhone());
        levelTextView.setText(customerBean.getLevelName());
        mImageLoader.displayImage(vo.getAvatar(), avatarImageView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.chat_layout:
                // The chat screen receives the whole CustomerVo as a serializable extra. The tap
                // is therefore ignored until some record has loaded.
                if (customerBean != null && customerBean.getCustomerVo() != null) {
                    intent = new Intent(mContext, ChatCustomerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer_info", customerBean.getCustomerVo());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.label_layout:
                intent = new Intent(mContext, CustomerLabelActivity.class);
                intent.putExtra("customer_id", customerId);
                startActivity(intent);
                break;
            case R.id.extra_info_layout:
                intent = new Intent(mContext, CustomerExtraActivity.class);
                intent.putExtra("customer_id", customerId);
                startActivity(intent);
                break;
            case R.id.balance_layout:
                intent = new Intent(mContext, AccountBalanceActivity.class);
                // The balance screen takes the id under the key data rather than customer_id.
                intent.putExtra("data", customerId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The event is handled here only when the base class has not already consumed it.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject object = JSONObject.parseObject((String) event.obj);
                    // The body's customerInfoList array is parsed into CustomerBean objects. Only
                    // the first entry is kept, which matches the single id that was sent.
                    if (object != null && object.containsKey("customerInfoList")) {
                        List<CustomerBean> list = JSONArray.parseArray(object.getString("customerInfoList"), CustomerBean.class);
                        // A missing or empty list leaves the cached record and the display
                        // unchanged.
                        if (list != null && list.size() > 0) {
                            customerBean = list.get(0);
                            showCustomer();
                        }
                    }
                } else {
                    // Any non-success status is reported through a toast from CommonUtils.
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            }
        }
        // Returns true whether or not the event belonged to this screen.
        return true;
    }
}
