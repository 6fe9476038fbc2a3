/*
 * Shows the details of one dispatched order and lets the user accept it or hand it to a sales
 * person. The order arrives either as a serialized AssignOrder under the "data" extra or, when
 * that extra is absent, is fetched from the server by the id under "order_id_key". initViews
 * relies on the fields initData sets to choose between these two paths. populateViews copies the
 * order into the text views and picks which action button to show. Accepting sends a request at
 * once, while assigning first opens SalesListActivity for a result and sends the request once a
 * Sales object comes back; every reply lands in onReceiveHttpResponseEvent.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.order.AssignOrder;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 派单-派单详情
 */
public class OrderAssignDetailActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {


    private TextView titleTextView;

    private ImageView goodsImageView;

    private TextView goodsNameTextView;

    private TextView vehicleInfoTextView;

    private TextView goodsNowPriceTextView;

    private TextView assignNameTextView;

    private TextView assignPhoneTextView;

    private TextView assignStatusTextView;

    private TextView orderStatusTextView;

    private TextView applyTimeTextView;

    private TextView assignTimeTextView;

    private TextView acceptTimeTextView;

    private TextView vehicleBrandTextView;

    private TextView vehicleColorTextView;

    private TextView vehicleTotalTextView;

    private TextView vehicleLoanPriceTextView;

    private TextView vehicleCouponPriceTextView;

    private TextView vehiclePeriodsTextView;

    private TextView vehicleActivityNameTextView;

    private TextView vehicleDistributorTextView;

    private TextView vehicleStoreTextView;

    private TextView vehicleAssignSaleTextView;

    private TextView vehicleAssignSalePhoneTextView;

    private TextView vehiclePlaceOrderTextView;

    private TextView vehiclePlaceOrderPhoneTextView;

    private TextView orderSourceTextView;

    private TextView acceptOrderTextView;

    private TextView assignSalesTextView;

    /**
     * Order being shown, set from the launching intent or from the fetched reply, and read by the
     * click and result handlers for its id.
     */
    private AssignOrder assignOrder;

    /**
     * Id sent to the server only when no order object was passed in; it stays null if its extra
     * was missing too.
     */
    private String dispatchOrderId;

    /**
     * Sales person picked in SalesListActivity; only its id is sent when assigning.
     */
    private Sales sales;

    /**
     * Progress dialog for the pending request; reset to null once hidden so hideLoading can be
     * called again harmlessly.
     */
    private MaterialDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_assign_detail;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Both extras are optional; with no "data" extra, assignOrder stays null and initViews
        // takes the fetch path.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();

            if (bundle.containsKey("data")) {
                // The serializable extra is cast directly, so the caller must have put an
                // AssignOrder under "data".
                this.assignOrder = (AssignOrder) intent.getSerializableExtra("data");
            }

            if(bundle.containsKey("order_id_key")){
                dispatchOrderId=bundle.getString("order_id_key");
            }

        }
    }

    @Override
    protected void findViews() {
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        titleTextView.setText("派单详情");

        goodsImageView = (ImageView) findViewById(R.id.goods_image_view);
        goodsNameTextView = (TextView) findViewById(R.id.goods_name_text_view);
        vehicleInfoTextView = (TextView) findViewById(R.id.vehicle_info_text);
        goodsNowPriceTextView = (TextView) findViewById(R.id.goods_now_price);
        assignNameTextView = (TextView) findViewById(R.id.assign_name_info_tv);
        assignPhoneTextView = (TextView) findViewById(R.id.assign_phone_info_tv);
        assignStatusTextView = (TextView) findViewById(R.id.assign_status_info_tv);
        orderStatusTextView = (TextView) findViewById(R.id.order_status_info_tv);
        applyTimeTextView = (TextView) findViewById(R.id.apply_time_info_tv);
        assignTimeTextView = (TextView) findViewById(R.id.assign_time_info_tv);
        acceptTimeTextView = (TextView) findViewById(R.id.accept_time_info_tv);
        vehicleBrandTextView = (TextView) findViewById(R.id.vehicle_brand_info);
        vehicleColorTextView = (TextView) findViewById(R.id.vehicle_color_info_tv);
        vehicleTotalTextView = (TextView) findViewById(R.id.vehicle_total_info_tv);
        vehicleLoanPriceTextView = (TextView) findViewById(R.id.vehicle_loan_price_info_tv);
        vehicleCouponPriceTextView = (TextView) findViewById(R.id.vehicle_coupon_price_info_tv);
        vehiclePeriodsTextView = (TextView) findViewById(R.id.vehicle_periods_info_tv);
        vehicleActivityNameTextView = (TextView) findViewById(R.id.vehicle_activity_name_info_tv);
        vehicleDistributorTextView = (TextView) findViewById(R.id.vehicle_distributor_info_tv);
        vehicleStoreTextView = (TextView) findViewById(R.id.vehicle_store_info_tv);
        vehicleAssignSaleTextView = (TextView) findViewById(R.id.vehicle_assign_sale_info_tv);
        vehicleAssignSalePhoneTextView = (TextView) findViewById(R.id.vehicle_assign_sale_phone_info_tv);
        vehiclePlaceOrderTextView = (TextView) findViewById(R.id.vehicle_place_order_info_tv);
        vehiclePlaceOrderPhoneTextView = (TextView) findViewById(R.id.vehicle_place_order_phone_info_tv);
        orderSourceTextView = (TextView) findViewById(R.id.order_source_info_tv);

        acceptOrderTextView = (TextView) findViewById(R.id.accept_order_tv);
        assignSalesTextView = (TextView) findViewById(R.id.assign_sales_tv);


        // Both buttons route to this activity's onClick; which of them is visible is decided later
        // in populateViews.
        acceptOrderTextView.setOnClickListener(this);
        assignSalesTextView.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // With no order passed in, the fetch reply calls populateViews later; otherwise the views
        // are filled at once.
        if(assignOrder==null) {
            requestDispatchOrder();
        }else{
            populateViews();
        }
    }

    /**
     * Requires assignOrder to be non-null. Null text fields become empty strings through
     * nullToEmpty, and a missing total price is shown as a formatted zero.
     */
    private void populateViews(){
        if (assignOrder.getCarUrl() != null) {
            mImageLoader.displayImage(assignOrder.getCarUrl(), goodsImageView);
        } else {
            // With no image address an empty URL is passed, so the image view is still handed to
            // the loader.
            mImageLoader.displayImage("", goodsImageView);
        }
        goodsNameTextView.setText(CommonUtils.nullToEmpty(assignOrder.getCarType()));
        vehicleInfoTextView.setText(CommonUtils.nullToEmpty(assignOrder.getProductNick()));
        if (assignOrder.getTotalPrice() != null) {
            // longValue drops any fraction before formatting, so a price of 1999.5 is shown as the
            // formatted 1999.
            goodsNowPriceTextView.setText(CommonUtils.formatYuan(assignOrder.getTotalPrice().longValue()));
        } else {
            goodsNowPriceTextView.setText(CommonUtils.formatYuan(0F));
        }
        assignNameTextView.setText(CommonUtils.nullToEmpty(assignOrder.getReceivePersonName()));
        assignPhoneTextView.setText(CommonUtils.nullToEmpty(assignOrder.getReceiveMobile()));
        assignStatusTextView.setText(CommonUtils.getDispatchStatusText(assignOrder.getDispatchStatus()));
        // Status 1 shows the not-yet-converted label; any other value shows the converted one.
        if (assignOrder.getStatus() == 1) {
            orderStatusTextView.setText("未转化");
        } else {
            orderStatusTextView.setText("已转化");
        }

        // Each time is written only when present; a missing one leaves whatever text the view
        // already had.
        if (assignOrder.getApplyTime() != null) {
            applyTimeTextView.setText(DateUtils.formatDate(assignOrder.getApplyTime().longValue()));
        }
        if (assignOrder.getDispatchTime() != null) {
            assignTimeTextView.setText(DateUtils.formatDate(assignOrder.getDispatchTime().longValue()));
        }
        if (assignOrder.getAcceptTime() != null) {
            acceptTimeTextView.setText(DateUtils.formatDate(assignOrder.getAcceptTime().longValue()));
        }
        vehicleBrandTextView.setText(CommonUtils.nullToEmpty(assignOrder.getCarType()));
        vehicleColorTextView.setText("");
        // nullToZero lets this line call longValue without the explicit null check used for the
        // header price.
        vehicleTotalTextView.setText(CommonUtils.formatYuan(CommonUtils.nullToZero(assignOrder.getTotalPrice()).longValue()));
        vehicleLoanPriceTextView.setText(CommonUtils.formatYuan(CommonUtils.nullToZero(assignOrder.getLoanPayment()).longValue()));
        // The coupon value is written only when present, unlike the total and loan amounts, which
        // fall back to zero.
        if (assignOrder.getCouponValue() != null) {
            vehicleCouponPriceTextView.setText(CommonUtils.formatYuan(assignOrder.getCouponValue().longValue()));
        }
        // String.valueOf prints the raw number of periods with no unit.
        vehiclePeriodsTextView.setText(String.valueOf(assignOrder.getInstallmentNumber()));
        vehicleActivityNameTextView.setText(CommonUtils.nullToEmpty(assignOrder.getSubject()));
        vehicleDistributorTextView.setText(CommonUtils.nullToEmpty(assignOrder.getSupplierName()));
        vehicleStoreTextView.setText(CommonUtils.nullToEmpty(assignOrder.getStoreName()));
        vehicleAssignSaleTextView.setText(CommonUtils.nullToEmpty(assignOrder.getAppointSalesname()));
        vehicleAssignSalePhoneTextView.setText(CommonUtils.nullToEmpty(assignOrder.getAppointSalesphone()));
        vehiclePlaceOrderTextView.setText(CommonUtils.nullToEmpty(assignOrder.getOrderSalesname()));
        vehiclePlaceOrderPhoneTextView.setText(CommonUtils.nullToEmpty(assignOrder.getOrderSalesphone()));
        orderSourceTextView.setText(CommonUtils.getChannelText(assignOrder.getBuyWay()));

        // Dispatch status 2 shows only the accept button; otherwise an isDispatch of 0 shows only
        // the assign button, and any other value hides both.
        if (assignOrder.getDispatchStatus() == 2) {
            acceptOrderTextView.setVisibility(View.VISIBLE);
            assignSalesTextView.setVisibility(View.GONE);
        } else {
            if (assignOrder.getIsDispatch() == 0) {
                acceptOrderTextView.setVisibility(View.GONE);
                assignSalesTextView.setVisibility(View.VISIBLE);
            } else {
                acceptOrderTextView.setVisibility(View.GONE);
                assignSalesTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                this.finish();
                break;
            case R.id.accept_order_tv:
                // Sends the loaded order's id as a string; the reply handler closes the screen on
                // success.
                this.acceptOrder(assignOrder.getId().toString());
                break;
            case R.id.assign_sales_tv:
                Intent intent = new Intent(mContext, SalesListActivity.class);
                // The request code here must equal the one checked in onActivityResult, or the
                // picked sales person is ignored.
                this.startActivityForResult(intent, 0x2FD8);
                break;
        }
    }

    /**
     * Like the two actions below, sends the app token with its own parameters and names an
     * OrderHttpAction so the reply handler can tell the replies apart.
     */
    private void requestDispatchOrder(){
        showLoading();
        Map<String,String> param=new HashMap<>();
        param.put("token",mApp.getToken());
        param.put("dispatchOrderId",dispatchOrderId);
        sendHttpRequest(param, OrderHttpAction.ASSIGN_SELECT_DISPATCH_ORDER);
    }

    public void acceptOrder(String orderId) {
        showLoading();
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", mApp.getToken());
        param.put("orderId", orderId);
        this.sendHttpRequest(param, OrderHttpAction.ACCEPT_ORDER_IN_ASSIGN);
    }

    public void assignOrderToSales(String orderId, String salesId) {
        showLoading();
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", mApp.getToken());
        param.put("orderId", orderId);
        param.put("salesId", salesId);
        this.sendHttpRequest(param, OrderHttpAction.ASSIGN_ORDER_TO_SALES);
    }

    /**
     * Builds a new indeterminate dialog on every call and keeps only the latest one in
     * loadingDialog, which is the one hideLoading dismisses.
     */
    public void showLoading() {
        loadingDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the sales picker that carries a "data" extra leads to an
        // assignment; a cancelled pick does nothing.
        if (requestCode == 0x2FD8 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            if (extras.containsKey("data")) {
                this.sales = (Sales) data.getExtras().getSerializable("data");
                // Sends this order's id with the picked sales id, so order 15 and sales 7 become
                // orderId "15" and salesId "7".
                assignOrderToSales(assignOrder.getId().toString(), String.valueOf(sales.getId()));
            }
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The dialog is hidden for every event before anything else, including replies to actions
        // this screen did not send.
        hideLoading();
        // When the base class returns true it has dealt with the event and none of the branches
        // below run.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (OrderHttpAction.ACCEPT_ORDER_IN_ASSIGN.equals(event.actionEnum)) {
                //接受订单
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // success
                    this.setResult(RESULT_OK, new Intent());
                    // The result is set before finishing so the caller receives RESULT_OK.
                    this.finish();
                    ToastUtils.showToast(mContext, "接受订单成功");
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            } else if (OrderHttpAction.ASSIGN_ORDER_TO_SALES.equals(event.actionEnum)) {
                //指派给某个销售
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // success
                    this.setResult(RESULT_OK, new Intent());
                    this.finish();
                    ToastUtils.showToast(mContext, "指派服务顾问成功");
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            } else if(OrderHttpAction.ASSIGN_SELECT_DISPATCH_ORDER.equals(event.actionEnum)) {
                //查询派单详情
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // success
                    JSONObject dispatch=JSONObject.parseObject(((String) event.obj));
                    // The reply body must be a JSON object holding the order under
                    // "dispatchOrder"; without that key a failure toast is shown and the screen
                    // closes.
                    if(dispatch.containsKey("dispatchOrder")){
                        // The nested value is read back as a string and parsed again into an
                        // AssignOrder, then shown through populateViews.
                        assignOrder=JSONObject.parseObject(dispatch.getString("dispatchOrder"),AssignOrder.class);
                        populateViews();
                    }else{
                        ToastUtils.showToast(mContext, "查看派单详情失败");
                        finish();
                    }
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            }
        }
        // Every event is reported to the caller as handled, whichever branch ran.
        return true;
    }
}
