/*
 * Shows one coupon's details, taken from a SalesCouponVo under "data" or a CouponModel under
 * "coupon_data", and lets the user share or pick it. initData reads the extras and closes the
 * screen when they are unusable. initListeners then fills the views from the resolved Coupon.
 * onClick sends the share button either back to the caller with the selected index or on to a
 * customer picker. Each successful share lowers the sales coupon's remaining amount, and going
 * back with fewer than at the start records a preference flag.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.CouponModel;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.brivinex.eke.activity.view.widget.CouponSurpriseDialog;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponDetailActivity
        extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    private TextView surprisedButton;//查看礼品

    private LinearLayout surprisedLayout;//查看礼品布局

    /**
     * 导购券
     */
    private SalesCouponVo salesCoupon;

    private CouponModel couponModel;

    /**
     * 优惠券
     */
    Coupon coupon;
    /**
     * 进入详情页的来源类型
     */
    private int type;

    /**
     * 选择的哪一项
     */
    private int selectedItem;

    /**
     * 优惠券的信息设定
     */
    private TextView couponNameView;
    private TextView discountMoneyView;
    private TextView productNameView;
    private TextView couponTypeView;
    private TextView dateView;
    private TextView explainView;
    private Resources resources;

    /**
     * Amount of the sales coupon when the screen opened; onBackPressed compares against it to tell
     * whether any were shared.
     */
    private int originalAmount;

    /**
     * Request code by which onActivityResult recognises the reply from the share screen.
     */
    private final static int SHARE_COUPON = 1057;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_new_detail;
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        //没有数据传递进来
        if (bundle == null) {
            finish();
            return;
        }
        salesCoupon = (SalesCouponVo) bundle.getSerializable("data");
        couponModel = (CouponModel) bundle.getSerializable("coupon_data");
        type = bundle.getInt("type", 0);
        selectedItem = bundle.getInt("select_item", -1);
        // Either coupon source is enough, but select_item is required in all cases.
        if ((salesCoupon == null && couponModel == null) || selectedItem == -1) {
            finish();
        }
        resources = mContext.getResources();
    }

    @Override
    protected void initViews() {
        couponNameView = (TextView) findViewById(R.id.coupon_name);
        discountMoneyView = (TextView) findViewById(R.id.tv_discount_money);
        productNameView = (TextView) findViewById(R.id.tv_productName);
        couponTypeView = (TextView) findViewById(R.id.coupon_type);
        dateView = (TextView) findViewById(R.id.coupon_detail_date);
        explainView = (TextView) findViewById(R.id.coupon_detail_explain);
        surprisedButton = (TextView) findViewById(R.id.tv_look_surprised_button);
        surprisedLayout = (LinearLayout) findViewById(R.id.surprised_layout);
    }

    @Override
    protected void initListeners() {
        // A screen that initData closed has no coupon to show.
        if (isFinishing()) {
            return;
        }
        // The share action is hidden for entry types 1 and 5 and shown for every other type.
        if (type != 1
                && type != 5) {
            rightTextView.setText(R.string.share);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(this);
        } else {
            rightTextView.setVisibility(View.INVISIBLE);
        }
        titleView.setText(R.string.coupon_detail);
        surprisedButton.setOnClickListener(this);
        if (salesCoupon != null) {
            originalAmount = salesCoupon.getAmount();
            coupon = salesCoupon.getCoupon();
        }
        // When both sources are present, the CouponModel's coupon replaces the sales coupon's,
        // while originalAmount and the name count still come from salesCoupon.
        if(couponModel!=null){
            coupon = couponModel.getCoupon();
        }

        // 适配小数点优惠券
        int limitInteger = Integer.parseInt(String.valueOf(coupon.getOrderLimitValue()).split("\\.")[0]);
        int valueInteger = Integer.parseInt(String.valueOf(coupon.getCouponValue()).split("\\.")[0]);
        String amount;
        if(limitInteger<coupon.getOrderLimitValue() || valueInteger<coupon.getCouponValue()){
            amount = coupon.getCouponValue()+"元";
        }else {
            amount = String.valueOf(valueInteger)+ "元";
        }


        // Types 0 and 1 show the amount with a discount or cash label. Type 2 shows the present
        // text and the product name. Any other type leaves both views as laid out.
        switch (coupon.getCouponType()) {
            case 0:
                discountMoneyView.setText(amount);
                couponTypeView.setText(R.string.coupon_discount);
                break;
            case 1:
                discountMoneyView.setText(amount);
                couponTypeView.setText(R.string.coupon_cash);
                break;
            case 2:
                discountMoneyView.setText(R.string.coupon_present);
                productNameView.setText(coupon.getProductName());
                break;
            default:
                break;
        }
        // Type 5 always shows the bare name; otherwise a sales coupon appends its remaining count
        // in the coupon_count format.
        if (type == 5) {
            couponNameView.setText(coupon.getCouponName());
        } else if (salesCoupon != null) {
            couponNameView.setText(coupon.getCouponName() + "." + String.format(resources.getString(R.string.coupon_count), salesCoupon.getAmount()));
        }
        else {
            couponNameView.setText(coupon.getCouponName());
        }
        // The gift section is only ever made visible here, so without a product URL it keeps the
        // layout's own visibility.
        if(!TextUtils.isEmpty(coupon.getProductUrl())){
            surprisedLayout.setVisibility(View.VISIBLE);
        }
        String startTime = DateUtils.formatDate(coupon.getStartTime());
        String endTime = DateUtils.formatDate(coupon.getEndTime());
        dateView.setText(String.format(resources.getString(R.string.coupon_date), startTime, endTime));
        explainView.setText(resources.getString(R.string.coupon_introduce) + coupon.getCouponDescription());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.right_text_view:
                // Entry type 2 uses the share button to confirm a pick: the caller gets
                // select_item back and the screen closes without sharing.
                if (type == 2) {
                    //利用搜索进来的优惠券
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("select_item", selectedItem);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                } else if (salesCoupon != null) {
                    Map<String, Object> map = MessageBuilder.couponMessage(salesCoupon);
                    Intent shareIntent = new Intent(CouponDetailActivity.this,
                            SelectSendCustomerActivity.class);
                    Bundle shareBundle = new Bundle();
                    shareBundle.putInt("type", 1003);
                    shareBundle.putSerializable("share_data", (Serializable) map);
                    shareIntent.putExtras(shareBundle);
                    startActivityForResult(shareIntent, SHARE_COUPON);
                }
                break;
            case R.id.tv_look_surprised_button:
                // After showing the dialog, control falls through to default, which only breaks.
                CouponSurpriseDialog surpriseDialog = new CouponSurpriseDialog(this);
                surpriseDialog.showSurprise(coupon.getProductUrl(), coupon.getProductName());
            default:
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        return super.onReceiveHttpResponseEvent(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each successful share uses up one coupon. An amount of 3 becomes 2 and the name label is
        // redrawn, while an amount of 1 or less closes the screen instead.
        if (requestCode == SHARE_COUPON && resultCode == RESULT_OK) {
            //这是来自于优惠券分享页面的反馈
            if (salesCoupon != null) {
                if (salesCoupon.getAmount() <= 1) {
                    finish();
                } else {
                    salesCoupon.setAmount(salesCoupon.getAmount() - 1);
                    couponNameView.setText(coupon.getCouponName()+"."+ String.format(resources.getString(R.string.coupon_count), salesCoupon.getAmount()));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the system back key reaches this, because the title back button calls finish
        // directly. With originalAmount 3 and 2 left, send_to_customer is set to 10.
        if (salesCoupon != null &&salesCoupon.getAmount()<originalAmount)
        {
            PreferenceUtils.putInt(mContext, "send_to_customer", 10);
        }
        super.onBackPressed();
    }



}
