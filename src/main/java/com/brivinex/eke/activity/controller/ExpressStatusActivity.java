/*
 * Shows an order's shipping progress: how it was paid, the carrier name, the tracking code, and a
 * list of status entries fetched from the server. The order comes from the "data" extra. onCreate
 * starts the request, and onReceiveHttpResponseEvent fills the list that the adapter shares.
 * Tapping a link span in a list entry opens a popup with copy and dial actions. Those actions read
 * the text stored in selectedText when the popup was opened.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ExpressStatusAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerOrderPayVo;
import com.brivinex.eke.activity.model.vo.ExpressBean;
import com.brivinex.eke.activity.model.vo.ExpressStatusBean;
import com.brivinex.eke.activity.view.widget.ClickableLinkSpan;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:
 * 物流状态界面
 */
public class ExpressStatusActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private static final String TAG = ExpressStatusActivity.class.getSimpleName();
    private TextView paymentWayTextView;
    private TextView expressNameTextView;
    private TextView expressCodeTextView;

    private ListView listView;
    private TextView emptyTextView;

    /**
     * Owned by this activity and handed to the adapter at creation. Response handling appends to
     * it and then notifies the adapter.
     */
    private List<ExpressStatusBean> expressStatusList = new ArrayList<>();
    private ExpressStatusAdapter adapter;
    private MaterialDialog loadingDialog;

    private CustomerOrder order;
    private PopupWindow popupWindow;
    /**
     * Set when a link span is tapped. The popup's copy and dial actions in onClick read it.
     */
    private String selectedText;
    /**
     * Optional payment records. CommonUtils turns them into the payment summary line.
     */
    private List<CustomerOrderPayVo> payTypes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_express_status;
    }

    @Override
    protected void initView() {
        // Without the "data" extra the screen finishes. With it, the adapter is created over the
        // shared list and given the span listener.
        if (getIntent().hasExtra("data")) {
            order = (CustomerOrder) getIntent().getSerializableExtra("data");
            adapter = new ExpressStatusAdapter(mContext, expressStatusList);
            adapter.setListener(spanMenuListener);
            if (getIntent().hasExtra("pay_type_info")) {
                payTypes = (List) getIntent().getSerializableExtra("pay_type_info");
            }
        } else {
            finish();
        }
    }

    @Override
    protected void initData() {
        paymentWayTextView = (TextView) findViewById(R.id.payment_way_text_view);
        expressNameTextView = (TextView) findViewById(R.id.express_name_text_view);
        expressCodeTextView = (TextView) findViewById(R.id.express_code_text_view);

        listView = (ListView) findViewById(R.id.list_view);
        emptyTextView = (TextView) findViewById(R.id.empty_text_view);
    }

    @Override
    protected void initListener() {
        titleTextView.setText(getResources().getString(R.string.orders_express_status));
        paymentWayTextView.setText(CommonUtils.getPayTypesSummary(payTypes));
        // Reads carrier name and tracking code straight from the order passed in the intent.
        expressNameTextView.setText(order.getExpressCompany());
        expressCodeTextView.setText(order.getExpressCode());

        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts after super.onCreate has returned. It needs order and mApp, and the
        // response handler needs the list and the adapter.
        loadExpressInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_image_view:
                finish();
                break;
            case R.id.copy_text_view:
                // Both popup actions dismiss the popup first, then act on selectedText. Dial opens
                // a "tel:" view intent with that text.
                popupWindow.dismiss();
                CommonUtils.copyToClipboard(mContext, selectedText);
                break;
            case R.id.dial_text_view:
                popupWindow.dismiss();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + selectedText));
                intent.putExtra("com.android.browser.application_id", getPackageName());
                startActivity(intent);
                break;
        }
    }

    private void loadExpressInfo() {
        // The loading dialog is built lazily. The response handler and onStop set it to null, so a
        // later load builds a new one.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.loading_data).progress(true, 0)
                    .progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        // The request carries the user token and the order id. The response is routed back by the
        // QUERY_EXPRESS_INFO action.
        params.put("orderId", String.valueOf(order.getId()));
        sendHttpRequest(params, OrderHttpAction.QUERY_EXPRESS_INFO);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // This only handles events the base class did not already handle, and among them only the
        // express query.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (OrderHttpAction.QUERY_EXPRESS_INFO.equals(event.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The body holds the tracking data as a JSON string under "expressInfo", which
                    // is parsed a second time into ExpressBean.
                    JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                    if (jsonObject != null && jsonObject.containsKey("expressInfo")) {
                        String info = jsonObject.getString("expressInfo");
                        ExpressBean bean = JSONObject.parseObject(info, ExpressBean.class);
                        if (bean != null && bean.isSuccess()) {
                            List<ExpressStatusBean> yearList = bean.getData();
                            if (yearList == null) {
                                yearList = new ArrayList<>();
                            }
                            // Reverses the server's order before appending. A null list becomes
                            // empty, so the empty view shows instead.
                            Collections.reverse(yearList);
                            expressStatusList.addAll(yearList);
                            adapter.notifyDataSetChanged();
                            // The empty view is attached only after data arrives. It keeps its
                            // layout text on success and shows the not-found message when the
                            // payload is missing or unsuccessful.
                            listView.setEmptyView(emptyTextView);
                        } else {
                            emptyTextView.setText("未查询到物流信息");
                            adapter.notifyDataSetChanged();
                            listView.setEmptyView(emptyTextView);
                        }
                    } else {
                        emptyTextView.setText("未查询到物流信息");
                        adapter.notifyDataSetChanged();
                        listView.setEmptyView(emptyTextView);
                    }
                } else {
                    // When the request fails, the handler only shows a toast, and the list is left
                    // as it was.
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            }
        }
        // Returns true for every event, whether or not it was handled here.
        return true;
    }

    private ClickableLinkSpan.SpanClickListener spanMenuListener = new ClickableLinkSpan
            .SpanClickListener() {

        @Override
        public void onLinkClick(View view, String str) {
            showSpanMenu(view, str);
        }
    };

    /**
     * Places the popup at the tapped view's screen position, raised by the text's height. For a
     * view at (120, 800) with a text bound height of 40, the popup goes to (120, 760).
     */
    private void showSpanMenu(View span, String text) {
        selectedText = text;
        TextView tv = (TextView) span;

        Rect textBounds = new Rect();
        tv.getPaint().getTextBounds(text, 0, text.length(), textBounds);

        int h = textBounds.height();
        int[] location = new int[2];
        tv.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1] - h;
        View popupWindowView = getLayoutInflater().inflate(R.layout.context_menu_express_span, null);
        popupWindowView.findViewById(R.id.copy_text_view).setOnClickListener(this);
        popupWindowView.findViewById(R.id.dial_text_view).setOnClickListener(this);

        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty bitmap background, together with setOutsideTouchable, lets a touch outside
        // close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),(Bitmap)
                null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A response that arrives after onStop finds the dialog null and skips the dismiss step.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
