/*
 * Shows the details of one installment order. initData takes the order at "position" from the
 * serialized order list in the "data" extra. initViews looks up the title and field views, and
 * bindData writes the order's fields into them through CommonUtils and DateUtils formatting
 * helpers. bindData reads the chosen order, so initData has to run before it. The back button
 * finishes the activity, and HTTP response events are passed on to the base class.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.installmentOrder.InstallmentOrder;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分期订单详情
 */
public class InstallmentOrderDetailActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    public static final int CHANGE_ORDER_PRICE = 0x0b;
    private static final int UNUSED_CODE_TWO = 0x02;
    private static final int UNUSED_CODE_THREE = 0x03;
    private TextView orderTitleTextView;
    private ImageView headImageView;
    private TextView nameTextView;
    private TextView phoneTextView;
    private TextView noTextView;
    private TextView installmentStatusTextView;
    private TextView repaymentStatusTextView;
    private TextView typeTextView;
    private TextView timeTextView;
    private TextView loanTimeTextView;
    private RelativeLayout goodsContentLayout;
    private ImageView goodsImageView;
    private TextView goodsNameTextView;
    private TextView vehicleInfoTextView;
    private TextView goodsNowPriceTextView;
    private TextView shouldPayTextView;
    private TextView orderLoanMoneyTextView;
    private TextView couponMoneyTextView;
    private TextView downPaymentsTextView;
    private TextView numberOfPeriodsTextView;
    private TextView givePackagesTextView;
    private TextView activityNameTextView;
    private TextView distributorNameTextView;
    private TextView getStockStoreTextView;
    private TextView salesNameTextView;
    private TextView salesPhoneNumberTextView;

    /**
     * Full list from the intent; only the entry at position is displayed.
     */
    private List<InstallmentOrder> installmentOrders;
    private InstallmentOrder installmentOrder;
    /**
     * Stays at 0, the first order, when no position extra is given.
     */
    private int position = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_installment_order_detail;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Both extras are read only if present, but the get below requires the data extra and a
        // position in the range 0 to size - 1.
        if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")){
            installmentOrders = (List<InstallmentOrder>) intent.getSerializableExtra("data");
        }
        if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("position")){
            position = intent.getExtras().getInt("position");
        }
        installmentOrder = installmentOrders.get(position);
    }

    @Override
    protected void initViews() {
        orderTitleTextView = (TextView)findViewById(R.id.title_text_view);
        orderTitleTextView.setText("订单详情");
        headImageView = (ImageView) findViewById(R.id.floating_head_image);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
        phoneTextView = (TextView) findViewById(R.id.phone_text_view);
        noTextView = (TextView) findViewById(R.id.no_text_view);
        installmentStatusTextView = (TextView) findViewById(R.id.installment_status_text_view);
        repaymentStatusTextView = (TextView) findViewById(R.id.repayment_status);
        typeTextView = (TextView) findViewById(R.id.type_text_view);
        timeTextView = (TextView) findViewById(R.id.time_text_view);
        loanTimeTextView = (TextView) findViewById(R.id.loan_time);
        goodsContentLayout = (RelativeLayout) findViewById(R.id.goods_content_rl);
        goodsImageView = (ImageView) findViewById(R.id.goods_image_view);
        goodsNameTextView = (TextView) findViewById(R.id.goods_name_text_view);
        vehicleInfoTextView = (TextView) findViewById(R.id.vehicle_info_text);
        goodsNowPriceTextView = (TextView) findViewById(R.id.goods_now_price);
        shouldPayTextView = (TextView) findViewById(R.id.should_pay);
        orderLoanMoneyTextView = (TextView) findViewById(R.id.order_loan_money);
        couponMoneyTextView = (TextView) findViewById(R.id.coupon_money);
        downPaymentsTextView = (TextView) findViewById(R.id.down_payments);
        numberOfPeriodsTextView = (TextView) findViewById(R.id.number_of_periods);
        givePackagesTextView = (TextView) findViewById(R.id.give_packages);
        activityNameTextView = (TextView) findViewById(R.id.activity_name);
        distributorNameTextView = (TextView) findViewById(R.id.distributor_name);
        getStockStoreTextView = (TextView) findViewById(R.id.get_stock_store);
        salesNameTextView = (TextView) findViewById(R.id.sales_name);
        salesPhoneNumberTextView = (TextView) findViewById(R.id.sales_phone_number);
    }

    @Override
    protected void bindData() {
        // With no order, nothing is written and the layout's own contents stay.
        if(installmentOrder != null){
            mImageLoader.displayImage("",headImageView, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
            nameTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getReceivePersonName()));
            phoneTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getSalesPhone()));
            phoneTextView.setVisibility(View.VISIBLE);
            noTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getOrderCode()));
            installmentStatusTextView.setText(CommonUtils.getOrderValidityText(installmentOrder.getInstallmentStatus()));
            repaymentStatusTextView.setText(CommonUtils.getOverdueStatusText(installmentOrder.getRepaymentStatus()));
            typeTextView.setText(CommonUtils.getChannelText(installmentOrder.getBuyWay()));
            // Both times are optional; a null time leaves that view as the layout defines it.
            if(installmentOrder.getOrderTime() != null)
                timeTextView.setText(DateUtils.formatDateTime(installmentOrder.getOrderTime().longValue()));
            if(installmentOrder.getDeliveryTime() != null)
                loanTimeTextView.setText(DateUtils.formatDateTime(installmentOrder.getDeliveryTime().longValue()));
            mImageLoader.displayImage("",goodsImageView);
            goodsNameTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getCarType()));
            vehicleInfoTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getColor()));
            // The actual payment fills two views, once through formatYuan and once through
            // formatDecimalFloat. The actual payment, coupon value and down payment are all
            // unboxed with longValue and no null check, so the order must carry all three.
            goodsNowPriceTextView.setText(CommonUtils.formatYuan(installmentOrder.getActualPayment().longValue()));
            shouldPayTextView.setText(CommonUtils.formatDecimalFloat(installmentOrder.getActualPayment().longValue()));
            // A missing loan amount is shown as a formatted 0.0F instead.
            if(installmentOrder.getLoanAmount() != null)
                orderLoanMoneyTextView.setText(CommonUtils.formatDecimalFloat(installmentOrder.getLoanAmount().longValue()));
            else orderLoanMoneyTextView.setText(CommonUtils.formatDecimalFloat(0.0F));
            couponMoneyTextView.setText(CommonUtils.formatDecimalFloat(installmentOrder.getCouponValue().longValue()));
            downPaymentsTextView.setText(CommonUtils.formatDecimalFloat(installmentOrder.getDownPayment().longValue()));
            // String.valueOf shows the installment count without any formatting.
            numberOfPeriodsTextView.setText(String.valueOf(installmentOrder.getInstallmentNumber()));
            givePackagesTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getGifts()));
            activityNameTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getActivityName()));
            distributorNameTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getSupplierName()));
            getStockStoreTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getStoreName()));
            salesNameTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getSalesName()));
            salesPhoneNumberTextView.setText(CommonUtils.nullToEmpty(installmentOrder.getSalesPhone()));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        super.onReceiveHttpResponseEvent(event);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.back_image_view:
                this.finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
