/*
 * Shows an order's items for pick-up verification and sends the pick-up request. In initListeners,
 * the OrderListVo from the "data" argument is split into four sections: items in after-sales
 * handling, items with refund status 88, items already picked up, and items ready to pick up. The
 * same pass sets hasPickedUp and allReady. These two flags decide the confirm button's colour and,
 * in onClick, whether requestPickUp sends the PICK_UP_ORDER request or a dialog explains why
 * pick-up is refused. onEventReceived handles the failure replies to that request.
 */
package com.brivinex.eke.activity.view.fragment.PickUpGoods;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.OrderItemVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseTitleActivityFragment;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseEventMessage;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailFragment extends BaseTitleActivityFragment<GuideAppLike> {

    private LinearLayout accessibleGoodsLayout;
    private LinearLayout doneGoodsLayout;
    private LinearLayout disabledGoodsLayout;
    private LinearLayout dealGoodsLayout;
    private LinearLayout accessibleGoodsContainer;
    private LinearLayout doneGoodsContainer;
    private LinearLayout disabledGoodsContainer;
    private LinearLayout dealGoodsContainer;
    private Button confirmButton;
    private LayoutInflater inflater;
    /**
     * Order passed in through the "data" argument and read in initData.
     */
    private OrderListVo orderListVo;

    /**
     * Pixel size passed to CommonUtils.toImageUrl for each item thumbnail, read once in initData.
     */
    private int imageSize;
    private List<OrderItemVo> orderItems;
    /**
     * True whenever the customer order's status is anything other than 2, and stays false if the
     * order list has no customer order.
     */
    private boolean hasPickedUp;
    /**
     * Starts true and is cleared when any item is still in after-sales handling, or when the order
     * counts as picked up and an item lands in the done section.
     */
    private boolean allReady = true;
    private String pickUpSalesName;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pick_up_order_detail;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater) {
        this.inflater = inflater;
        accessibleGoodsLayout = (LinearLayout) view.findViewById(R.id.accessible_goods_linear_layout);
        accessibleGoodsContainer = (LinearLayout) view.findViewById(R.id.accessible_goods_container_linear_layout);
        doneGoodsLayout = (LinearLayout)view.findViewById(R.id.done_goods_linear_layout);
        doneGoodsContainer = (LinearLayout)view.findViewById(R.id.done_goods_container_linear_layout);
        disabledGoodsLayout = (LinearLayout)view.findViewById(R.id.disabled_goods_linear_layout);
        disabledGoodsContainer = (LinearLayout)view.findViewById(R.id.disabled_goods_container_linear_layout);
        dealGoodsLayout = (LinearLayout)view.findViewById(R.id.deal_goods_linear_layout);
        dealGoodsContainer = (LinearLayout)view.findViewById(R.id.deal_goods_container_linear_layout);
        confirmButton = (Button) view.findViewById(R.id.confirm_button);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("data")){
            orderListVo = (OrderListVo) bundle.getSerializable("data");
            if (orderListVo == null) {
                activity.onBackPressed();
            }
        } else {
            activity.onBackPressed();
        }
        Resources res = getResources();
        // The dimension resource is converted to pixels and used as the requested image size for
        // every row.
        imageSize = res.getDimensionPixelSize(R.dimen.tiny_product_image_size);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("提货验证码");
        confirmButton.setOnClickListener(this);

        // orderItems stays null when the list is absent, which skips the whole section-building
        // loop and the button colouring below.
        if (orderListVo.getOrderItemList() != null) {
            orderItems = orderListVo.getOrderItemList();
        }

        if (orderListVo.getCustomerOrder() != null) {
            pickUpSalesName = orderListVo.getCustomerOrder().getPickUpSalesName();
            // Example: status 2 gives hasPickedUp false and allows pick-up, while status 3 gives
            // true.
            hasPickedUp = orderListVo.getCustomerOrder().getStatus() != 2;
        }

        if (orderItems != null && orderItems.size() > 0) {
            OrderItemVo orderItemVo;
            for (int i = 0; i < orderItems.size(); i++) {
                orderItemVo = orderItems.get(i);
                // Refund statuses 0 and 99 both count as no after-sales and fall to the pick-up
                // sections, and every other value is sorted by the checks below.
                if (orderItemVo.getRefundStatus() != 0 && orderItemVo.getRefundStatus() != 99) { // 售后处理中
                    // Any other status below 88, negative values included, is still being handled
                    // and blocks pick-up. Statuses above 88 other than 99 match neither branch, so
                    // the item is not shown at all. Example: 5 goes here, 88 goes to the disabled
                    // section, and 90 is skipped.
                    if (orderItemVo.getRefundStatus() < 88) {
                        allReady = false;
                        dealGoodsLayout.setVisibility(View.VISIBLE);
                        View view1 = createGoodsView(orderItemVo);
                        dealGoodsContainer.addView(view1);
                        // A row's divider is shown only once another row follows it, so every row
                        // but the last in a container ends with a visible line. The same step
                        // repeats in the other three sections.
                        if (dealGoodsContainer.getChildCount() > 1) {
                            dealGoodsContainer.getChildAt(dealGoodsContainer.getChildCount() - 2).findViewById(R.id.line).setVisibility(View.VISIBLE);
                        }
                        TextView goodsNameTextView = (TextView) view1.findViewById(R.id.goods_name_text_view);
                        goodsNameTextView.setTextColor(getResources().getColor(R.color.grey_text));
                        TextView detailTextView = (TextView) view1.findViewById(R.id.detail_text_view);
                        detailTextView.setVisibility(View.VISIBLE);
                        // The item id travels in the view tag so the click handler can open that
                        // item's refund page.
                        detailTextView.setTag(String.valueOf(orderItemVo.getId()));
                        detailTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRefundDetail((String) v.getTag());
                            }
                        });
                    } else if (orderItemVo.getRefundStatus() == 88){
                        disabledGoodsLayout.setVisibility(View.VISIBLE);
                        View view1 = createGoodsView(orderItemVo);
                        disabledGoodsContainer.addView(view1);
                        if (disabledGoodsContainer.getChildCount() > 1) {
                            disabledGoodsContainer.getChildAt(disabledGoodsContainer.getChildCount() - 2).findViewById(R.id.line).setVisibility(View.VISIBLE);
                        }
                        TextView goodsNameTextView = (TextView) view1.findViewById(R.id.goods_name_text_view);
                        goodsNameTextView.setTextColor(getResources().getColor(R.color.grey_text));
                        TextView detailTextView = (TextView) view1.findViewById(R.id.detail_text_view);
                        detailTextView.setVisibility(View.VISIBLE);
                        detailTextView.setTag(String.valueOf(orderItemVo.getId()));
                        detailTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRefundDetail((String) v.getTag());
                            }
                        });
                    }
                } else { // 无售后
                    // With no after-sales, an order already picked up puts every such item in the
                    // done section and clears allReady; otherwise the item is ready to pick up.
                    if (hasPickedUp) { // 已提货
                        allReady = false;
                        doneGoodsLayout.setVisibility(View.VISIBLE);
                        View view1 = createGoodsView(orderItemVo);
                        doneGoodsContainer.addView(view1);
                        if (doneGoodsContainer.getChildCount() > 1) {
                            doneGoodsContainer.getChildAt(doneGoodsContainer.getChildCount() - 2).findViewById(R.id.line).setVisibility(View.VISIBLE);
                        }
                    } else {
                        accessibleGoodsLayout.setVisibility(View.VISIBLE);
                        View view1 = createGoodsView(orderItemVo);
                        accessibleGoodsContainer.addView(view1);
                        if (accessibleGoodsContainer.getChildCount() > 1) {
                            accessibleGoodsContainer.getChildAt(accessibleGoodsContainer.getChildCount() - 2).findViewById(R.id.line).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // The grey colour only mirrors the check in onClick, and the button stays clickable so
            // a click can show why pick-up is refused. Example: all items at status 0 with order
            // status 2 give the dominant colour.
            if (hasPickedUp || !allReady) {
                confirmButton.setBackgroundColor(getResources().getColor(R.color.grey));
            } else {
                confirmButton.setBackgroundColor(getResources().getColor(R.color.dominant_color));
            }
        }
    }

    /**
     * Inflates one item row without a parent and fills the image, name, spec text, total price and
     * "x"-prefixed count. The change-price control of the shared row layout is hidden here.
     */
    private View createGoodsView(OrderItemVo orderItemVo) {
        View view1 = inflater.inflate(R.layout.item_fittingroom_layout, null);
        ImageView goodsImageView = (ImageView) view1.findViewById(R.id.goods_image_view);
        TextView goodsNameTextView = (TextView) view1.findViewById(R.id.goods_name_text_view);
        TextView goodsExtraTextView = (TextView) view1.findViewById(R.id.goods_extra_text_view);
        TextView goodsPriceTextView = (TextView) view1.findViewById(R.id.goods_price_text_view);
        TextView goodsCountTextView = (TextView) view1.findViewById(R.id.goods_count_text_view);
        TextView changePriceTextView = (TextView) view1.findViewById(R.id.change_price_btn);

        changePriceTextView.setVisibility(View.GONE);
        String url = CommonUtils.toImageUrl(orderItemVo.getProductPicUrl(), imageSize);
        imageLoader.displayImage(url, goodsImageView, ImageDisplayOptionEnum.GOODS_THUMBNAIL.getImageOption());
        goodsNameTextView.setText(orderItemVo.getProductName());
        goodsExtraTextView.setText(getSpecText(orderItemVo));
        goodsPriceTextView.setText(CommonUtils.formatYuanValue(orderItemVo.getAllPrice()));
        goodsCountTextView.setText("x" + orderItemVo.getShoppingCount());

        return view1;
    }

    /**
     * Builds up to two lines: second spec name and size, then first spec name and colour. Each
     * pair is skipped when either part is empty or the literal text "null". Example: size M under
     * "Size" and colour Red under "Color" give "Size：M", a line break, then "Color：Red"; with only
     * the colour pair the result is just "Color：Red".
     */
    public String getSpecText(OrderItemVo orderItemVo) {
        String text = "";
        if (!TextUtils.isEmpty(orderItemVo.getSize()) && !orderItemVo.getSize().equals("null") && !TextUtils.isEmpty(orderItemVo.getNorms2Name()) && !orderItemVo.getNorms2Name().equals("null")) {
            text = orderItemVo.getNorms2Name() + "：" + orderItemVo.getSize() + System.getProperty("line.separator");
        }
        if (!TextUtils.isEmpty(orderItemVo.getColor()) && !orderItemVo.getColor().equals("null") && !TextUtils.isEmpty(orderItemVo.getNorms1Name()) && !orderItemVo.getNorms1Name().equals("null")) {
            text += orderItemVo.getNorms1Name() + "：" + orderItemVo.getColor();
        }
        return text;
    }

    /**
     * Opens the refund detail page in WebViewUIActivity, which is told by simple class name to
     * host NormalWebViewFragment. The page address carries the item id and the current app token
     * as query parameters.
     */
    private void openRefundDetail(String id) {
        String startPath = "https://mall.store.example/sales/refundDetail.htm?itemId=" +id + "&token=" + app.getToken();
        Intent intent2 = new Intent(context, WebViewUIActivity.class);
        intent2.putExtra("name", NormalWebViewFragment.class.getSimpleName());
        intent2.putExtra("data", startPath);
        startActivity(intent2);
    }

    @Override
    public void onEventReceived(HttpResponseEventMessage msg) {
        // Only replies to the pick-up request are handled here. The progress dialog shown by
        // requestPickUp is closed first for any reply type.
        if (OrderHttpAction.PICK_UP_ORDER.equals(msg.actionEnum)) {
            dismissProgressDialog();

            // A failed call gives a network toast. A reply with a non-zero result shows the
            // server's errmsg in a dialog when the body parses and has that key, and otherwise a
            // generic pick-up error toast. Other event types do nothing more here.
            if (msg.eventType == EventStatusEnum.FAIL.ordinal()) {
                ToastUtils.showToast(context.getApplicationContext(), R.string.network_error);
            } else if (msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                String responseJson = (String) msg.obj;
                JSONObject jsonObject = JSONObject.parseObject(responseJson);
                if (jsonObject != null && jsonObject.containsKey("errmsg")) {
                    showMessage(jsonObject.getString("errmsg"));
                } else {
                    ToastUtils.showToast(context, R.string.tip_pick_up_goods_error);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                activity.onBackPressed();
                break;
            case R.id.confirm_button:
                // The request goes out only when the order is not picked up and no item blocks it.
                // In the refusal, a picked-up order takes precedence, and the message names the
                // pick-up sales person when one is known.
                if (!hasPickedUp && allReady) {
                    if (orderListVo.getCustomerOrder() != null) {
                        requestPickUp(orderListVo.getCustomerOrder());
                    }
                } else {
                    if (hasPickedUp) {
                        if (TextUtils.isEmpty(pickUpSalesName)) {
                            showMessage("该订单已提货");
                        } else {
                            showMessage("该订单已提货，提货服务顾问是" + pickUpSalesName);
                        }
                    } else {
                        showMessage("订单中有商品正在处理售后中，无法提货！");
                    }
                }
                break;
        }
    }

    /**
     * Sends the token and order id as request parameters and attaches the whole customer order in
     * the message bundle under "data". The reply comes back through onEventReceived.
     */
    private void requestPickUp(CustomerOrder customerOrder) {
        showProgressDialog(R.string.app_loading);

        BaseEventMessage msg = new BaseEventMessage();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("orderId", String.valueOf(customerOrder.getId()));
        msg.setHttpRequestParams(params);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", customerOrder);
        msg.setBundle(bundle);
        msg.setActionEnum(OrderHttpAction.PICK_UP_ORDER);
        sendRequest(msg);
    }

    /**
     * Cancellable dialog with a single confirm button, used for every refusal and server error
     * message in this fragment.
     */
    private void showMessage(String message) {
        new MaterialDialog.Builder(context)
                .content(message)
                .cancelable(true)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .build().show();
    }
}
