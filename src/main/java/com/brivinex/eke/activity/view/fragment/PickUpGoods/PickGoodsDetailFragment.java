/*
 * Looks up a customer's orders by an 11-digit phone number and lets staff confirm pickup of each
 * order. The phone number comes either from the "data" argument or from the edit field. The
 * confirm button, the keyboard Done action and setUserVisibleHint all lead to requestOrderList.
 * Its response is parsed into customerInfo and orderList, and showCustomerInfo renders them. Each
 * rendered order stores its OrderListVo as the tag of its pick button, so a confirmed dialog can
 * call pickUpOrder with that order's id. Responses arrive in onReceiveHttpResponseEvent and are
 * matched by the action enum of the request that caused them.
 */
package com.brivinex.eke.activity.view.fragment.PickUpGoods;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.OrderItemVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.PickGoodsCustomerInfoBean;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickGoodsDetailFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pick_goods_detail;
    }

    private EditText phoneEditText;
    private TextView confirmTextView;

    private LinearLayout customerInfoLayout;
    private TextView nameTextView;
    private TextView phoneTextView;
    private TextView birthdayTextView;
    private TextView ageTextView;
    private LinearLayout levelLayout;
    private TextView levelTextView;
    private LinearLayout pointsLayout;
    private TextView pointsTextView;

    private TextView goodsInfoTextView;
    private LinearLayout goodsContainerLayout;

    /**
     * Set from the "data" argument in initData and overwritten with the field text on each
     * confirm. A non-empty value makes setUserVisibleHint fill the field and reload the orders.
     */
    private String customerPhone;
    private PickGoodsCustomerInfoBean customerInfo;
    private List<OrderListVo> orderList;
    /**
     * Pixel size read once from a dimension resource in initData and passed to
     * CommonUtils.getThumbnailUrl for every goods image.
     */
    private int largeImageHeight;
    /**
     * Number of orders from the latest lookup, recorded in showCustomerInfo. After a successful
     * pickup, a value of 1 also closes this page once the success page is started.
     */
    private int orderCount;

    @Override
    protected void initData() {
        // getArguments() is used without a null check, so this fragment expects an argument
        // bundle. A missing "data" key leaves customerPhone null, and then setUserVisibleHint does
        // not load anything.
        customerPhone = getArguments().getString("data");
        largeImageHeight = getResources().getDimensionPixelSize(R.dimen.large_image_height);
    }

    @Override
    protected void initViews() {
        phoneEditText = (EditText) findView(R.id.phone_edit_text);
        confirmTextView = (TextView) findView(R.id.confirm_text_view);

        customerInfoLayout = (LinearLayout) findView(R.id.customer_info_layout);
        nameTextView = (TextView) findView(R.id.name_text_view);
        phoneTextView = (TextView) findView(R.id.phone_text_view);
        birthdayTextView = (TextView) findView(R.id.birthday_text_view);
        ageTextView = (TextView) findView(R.id.age_text_view);
        levelLayout = (LinearLayout) findView(R.id.level_layout);
        levelTextView = (TextView) findView(R.id.level_text_view);
        pointsLayout = (LinearLayout) findView(R.id.points_layout);
        pointsTextView = (TextView) findView(R.id.points_text_view);

        goodsInfoTextView = (TextView) findView(R.id.goods_info_text_view);
        goodsContainerLayout = (LinearLayout) findView(R.id.goods_container_layout);
    }

    @Override
    protected void setupViews() {
        titleTextView.setText("订单自提");
        confirmTextView.setTextColor(getResources().getColorStateList(R.color.selected_dominant));
        confirmTextView.setOnClickListener(this);
        // Pressing Done on the keyboard runs the same path as tapping confirm, including the
        // 11-digit check in onClick.
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    onClick(confirmTextView);
                    return true;
                }
                return false;
            }
        });
        // Restricts input to the digits 0 to 9 and asks for a numeric keyboard, so the length
        // checks count digits only.
        phoneEditText.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled and shown as selected only at exactly 11 characters; for
                // example, 10 or 12 digits leave it disabled.
                if (s.toString().trim().length() == 11) {
                    confirmTextView.setEnabled(true);
                    confirmTextView.setSelected(true);
                } else {
                    confirmTextView.setEnabled(false);
                    confirmTextView.setSelected(false);
                }

            }
        });
    }

    /**
     * customerInfo and orderList must both be non-null before this runs, as the lookup success
     * handler ensures by parsing them first.
     */
    private void showCustomerInfo() {
        customerInfoLayout.setVisibility(View.VISIBLE);
        nameTextView.setText(customerInfo.getName());
        phoneTextView.setText(customerInfo.getPhone());
        // An empty birthday becomes "/" and an empty age becomes "0". The placeholders are written
        // back into the bean, so they stay on the object after rendering.
        if (TextUtils.isEmpty(customerInfo.getBirthMonDay())) {
            customerInfo.setBirthMonDay("/");
        }
        birthdayTextView.setText(customerInfo.getBirthMonDay());
        if (TextUtils.isEmpty(customerInfo.getAge())) {
            customerInfo.setAge("0");
        }
        ageTextView.setText(customerInfo.getAge());
        if (customerInfo.isVipAvailable()) {
            levelLayout.setVisibility(View.VISIBLE);
            levelTextView.setText(customerInfo.getVipLevelName());
        } else {
            levelLayout.setVisibility(View.GONE);
        }
        // Points show as the number followed by the point name; for example, 120 with a name "pts"
        // reads "120pts".
        if (customerInfo.isPointAvailable()) {
            pointsLayout.setVisibility(View.VISIBLE);
            pointsTextView.setText(String.valueOf(customerInfo.getPoint()) + customerInfo.getPointName());
        } else {
            pointsLayout.setVisibility(View.GONE);
        }
        // Clears the views from any earlier lookup first, so repeated searches do not stack orders
        // on top of each other.
        goodsContainerLayout.removeAllViews();
        orderCount = orderList.size();
        if (orderCount > 0) {
            int totalItems = 0;
            for (int i = 0; i < orderCount; i++) {
                OrderListVo orderVo = orderList.get(i);
                View orderView = LayoutInflater.from(context).inflate(R.layout.item_pick_goods_detail, goodsContainerLayout, false);
                TextView orderCodeTV = (TextView) orderView.findViewById(R.id.order_code_text_view);
                orderCodeTV.setText(orderVo.getCustomerOrder().getCode());
                TextView pickTextView = (TextView) orderView.findViewById(R.id.pick_text_view);
                // The pickup dialog in onClick reads this tag back to get the order id.
                pickTextView.setTag(orderVo);
                pickTextView.setOnClickListener(this);
                LinearLayout goodsListLayout = (LinearLayout) orderView.findViewById(R.id.goods_list_layout);
                List<OrderItemVo> orderItemList = orderVo.getOrderItemList();

                // totalItems counts order lines, not quantities. Orders with 3 lines and 1 line
                // give 4, even if one line has a shopping count of 5.
                totalItems += orderItemList.size();
                for (int j = 0; j < orderItemList.size(); j++) {
                    OrderItemVo itemVo = orderItemList.get(j);
                    View itemView = LayoutInflater.from(context).inflate(R.layout.item_fittingroom_layout, null, false);
                    ImageView goodsImageView = (ImageView) itemView.findViewById(R.id.goods_image_view);
                    TextView goodsNameTextView = (TextView) itemView.findViewById(R.id.goods_name_text_view);
                    TextView goodsExtraTextView = (TextView) itemView.findViewById(R.id.goods_extra_text_view);
                    TextView goodsPriceTextView = (TextView) itemView.findViewById(R.id.goods_price_text_view);
                    TextView goodsCountTextView = (TextView) itemView.findViewById(R.id.goods_count_text_view);
                    // The shared item layout has a price-change button, which is hidden on this
                    // page.
                    itemView.findViewById(R.id.change_price_btn).setVisibility(View.GONE);

                    String imageUrl = CommonUtils.getThumbnailUrl(itemVo.getProductPicUrl(), largeImageHeight);
                    imageLoader.displayImage(imageUrl, goodsImageView, ImageDisplayOptionEnum.GOODS_THUMBNAIL.getImageOption());
                    goodsNameTextView.setText(itemVo.getProductName());
                    goodsExtraTextView.setText(getSpecText(itemVo));
                    goodsPriceTextView.setText(CommonUtils.formatYuanValue(itemVo.getPrice()));
                    goodsCountTextView.setText("x" + itemVo.getShoppingCount());
                    goodsListLayout.addView(itemView);
                }
                goodsContainerLayout.addView(orderView);
            }
            // Builds the summary with both counts in the highlight color; for example, 2 orders
            // with 4 lines reads "2笔订单总共4件商品".
            String html1 = "<font color=\"#E24E41\">" + orderCount
                    + "</font>笔订单总共<font color=\"#E24E41\">" + totalItems + "</font>件商品";
            goodsInfoTextView.setText(Html.fromHtml(html1));
        } else {
            // An empty order list still shows the summary, with both counts set to zero.
            String html2 = "<font color=\"#E24E41\">0</font>笔订单总共<font color=\"#E24E41\">0</font>件商品";
            goodsInfoTextView.setText(Html.fromHtml(html2));
            goodsContainerLayout.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the title back icon, the confirm button and every order's pick
        // button.
        switch (v.getId()) {
            case R.id.back_image_view:
                finishCurrentFragment();
                break;
            case R.id.confirm_text_view:
                // Reads the field again, so the lookup uses what is typed now rather than the
                // earlier argument value.
                customerPhone = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(customerPhone) || customerPhone.length() != 11) {
                    ToastUtils.showToast(context, "请输入正确的手机号码！");
                } else {
                    hideSoftKeyboard();
                    requestOrderList();
                }
                break;
            case R.id.pick_text_view:
                // The pickup request is sent only from the positive button. Cancel, or dismissing
                // the cancelable dialog, sends nothing.
                new MaterialDialog.Builder(context)
                        .content("确定要对该订单进行提货？").cancelable(true)
                        .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                // v is the tapped pick button, whose tag showCustomerInfo set to
                                // its order.
                                OrderListVo order = (OrderListVo) v.getTag();
                                long orderId = order.getCustomerOrder().getId();
                                pickUpOrder(orderId);
                            }
                        }).build().show();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only once the view exists and a phone number is stored. It fills the field and
        // reloads, so the page shows fresh orders each time it becomes visible.
        if (isVisibleToUser && getView() != null && !TextUtils.isEmpty(customerPhone)) {
            confirmTextView.setEnabled(true);
            phoneEditText.setText(customerPhone);
            requestOrderList();
        }
    }

    /**
     * The progress dialog stays up until onReceiveHttpResponseEvent handles the matching action
     * and dismisses it.
     */
    private void requestOrderList() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("customerPhone", customerPhone);
        params.put("status", "2");
        sendHttpRequest(params, OrderHttpAction.GET_ORDER_LIST_OF_CUSTOMER_BY_PHONE);
    }

    private void pickUpOrder(long orderId) {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("orderId", String.valueOf(orderId));
        params.put("status", "2");
        sendHttpRequest(params, OrderHttpAction.PICK_UP_ORDER);
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Handles only events the base class did not consume; the method returns true on every
        // path.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (OrderHttpAction.GET_ORDER_LIST_OF_CUSTOMER_BY_PHONE.equals(event.actionEnum)) {
                dismissProgressDialog();
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String jsonString1 = (String) event.obj;
                    JSONObject data1 = JSONObject.parseObject(jsonString1);
                    // The customer details and the order list are read from two separate fields of
                    // the same response object.
                    customerInfo = JSONObject.parseObject(data1.getString("customerInfoVo"), PickGoodsCustomerInfoBean.class);
                    orderList = JSONArray.parseArray(data1.getString("orderList"), OrderListVo.class);
                    showCustomerInfo();
                } else {
                    // On failure the previous customer and order views are cleared, so results
                    // from an earlier lookup do not remain beside the error toast.
                    customerInfoLayout.setVisibility(View.GONE);
                    goodsInfoTextView.setText("");
                    goodsContainerLayout.removeAllViews();
                    CommonUtils.showHttpResponseToast(context, event);
                }
            } else if (OrderHttpAction.PICK_UP_ORDER.equals(event.actionEnum)) {
                dismissProgressDialog();
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Intent intent = new Intent(getActivity(), PickGoodsSuccessFragment.class);
                    startFragment(intent);
                    // When the lookup had a single order, this page closes after opening the
                    // success page; with more orders, it stays open.
                    if (orderCount == 1) finishCurrentFragment();
                } else {
                    CommonUtils.showHttpResponseToast(context, event);
                }
            }
        }
        return true;
    }

    /**
     * Builds up to two parts: norms2Name with size, then norms1Name with color. Each pair is used
     * only when both values are non-empty and not the text "null". For example, ("Size", "M") and
     * ("Color", "Red") give "Size：M", then the line separator, then "Color：Red". If only the size
     * pair qualifies, the trailing separator remains.
     */
    public String getSpecText(OrderItemVo orderItemVo) {
        String specText = "";
        if (!TextUtils.isEmpty(orderItemVo.getSize())
                && !orderItemVo.getSize().equals("null")
                && !TextUtils.isEmpty(orderItemVo.getNorms2Name())
                && !orderItemVo.getNorms2Name().equals("null")) {
            specText = orderItemVo.getNorms2Name() + "：" + orderItemVo.getSize() + System.getProperty("line.separator");
        }

        if (!TextUtils.isEmpty(orderItemVo.getColor())
                && !orderItemVo.getColor().equals("null")
                && !TextUtils.isEmpty(orderItemVo.getNorms1Name())
                && !orderItemVo.getNorms1Name().equals("null")) {
            specText += orderItemVo.getNorms1Name() + "：" + orderItemVo.getColor();
        }
        return specText;
    }
}
