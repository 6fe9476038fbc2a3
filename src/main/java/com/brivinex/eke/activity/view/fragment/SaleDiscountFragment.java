/*
 * Lists the discount promotions the server offers for a shopping list and payment method, and
 * returns the salesperson's choice to the host activity. newInstance packs the shopping list JSON,
 * payment and currently chosen promotion id into the arguments, and onAttach copies them into
 * fields. initData reads store and supplier ids from the saved sales data, builds the row adapter
 * and click listeners, then sends the request. The response handler appends the parsed promotions
 * to the list the adapter shows. The adapter's row rendering and its select button both read and
 * write discountPromotionId, where -1 means nothing is chosen.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.DiscountPromotionVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 导购选择的优惠列表界面
 */
public class SaleDiscountFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> {
    private ListView discountListView;
    private LinearLayout emptyLayout;
    private CommonAdapter<DiscountPromotionVo> adapter;

    /**
     * Backing list handed to the adapter. Successful responses append to it and it is not cleared,
     * so a second response would add its items after the first.
     */
    private List<DiscountPromotionVo> discountPromotions = new ArrayList<>();
    /**
     * Both ids stay 0 when no sales data with store sales is saved, and 0 is then sent in the
     * request.
     */
    private int storeId;
    private long supplierId;
    private String shoppingListJson;
    private String payment;
    private Resources resources;
    /**
     * Compared with each row's id to decide the button label and what a tap does.
     */
    private long discountPromotionId = -1;

    /**
     * Must be used to create the fragment, because onAttach reads getArguments() without a null
     * check.
     */
    public static SaleDiscountFragment newInstance(String shoppingListJson, String payment, long discountPromotionId) {
        SaleDiscountFragment fragment = new SaleDiscountFragment();
        Bundle args = new Bundle();
        args.putString("shoppingListJson", shoppingListJson);
        args.putString("payment", payment);
        args.putLong("discountPromotionId", discountPromotionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        shoppingListJson = getArguments().getString("shoppingListJson");
        payment = getArguments().getString("payment");
        // Bundle.getLong returns 0 when the key is absent, so a missing id reads as 0, not -1.
        discountPromotionId = getArguments().getLong("discountPromotionId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_discount;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        discountListView = (ListView) contentView.findViewById(R.id.discount_list_view);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.empty_discount_layout);
        // The empty layout shows whenever the list has no items, including while the request is
        // still pending.
        discountListView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if (salesBean != null && salesBean.getStoreSales() != null) {
            storeId = salesBean.getStoreSales().getStoreId();
            supplierId = salesBean.getStoreSales().getSupplierId();
        }

        resources = context.getResources();
        // Rows use the discount_item layout and read from discountPromotions, so
        // notifyDataSetChanged is enough to show appended items.
        adapter = new CommonAdapter<DiscountPromotionVo>(context, R.layout.discount_item, discountPromotions) {
            @Override
            protected void convert(int position, final ViewHolder holder, final DiscountPromotionVo discountPromotion) {
                holder.setText(R.id.coupon_desc_text_view, discountPromotion.getPromotionName());
                holder.setText(R.id.coupon_price_text_view, CommonUtils.formatYuanValue(discountPromotion.getDiscountPrice()));
                String startDate = DateUtils.formatDate(discountPromotion.getStartTime());
                String endDate = DateUtils.formatDate(discountPromotion.getEndTime());
                // The discount_date string must hold two format slots, filled with the start date
                // and then the end date.
                holder.setText(R.id.coupon_date_text_view, String.format(resources.getString(R.string.discount_date), startDate, endDate));
                // For example, with discountPromotionId 12 the row whose id is 12 shows "cancel"
                // and every other row shows the select hint.
                if (discountPromotionId == discountPromotion.getId()) {
                    holder.setTextRes(R.id.coupon_select_text_view, R.string.cancel);
                } else {
                    holder.setTextRes(R.id.coupon_select_text_view, R.string.select_hint);
                }
                holder.setOnClickListener(R.id.coupon_select_text_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the chosen row clears the selection and returns RESULT_OK with
                        // no intent, so the caller gets null data. Tapping any other row stores
                        // its id and returns it as the "data" extra with data_type 0.
                        if (discountPromotionId == discountPromotion.getId()) {
                            discountPromotionId = -1;
                            adapter.notifyDataSetChanged();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            discountPromotionId = discountPromotion.getId();
                            adapter.notifyDataSetChanged();
                            Intent intent = new Intent();
                            // putExtra with an object needs DiscountPromotionVo to be Serializable
                            // or Parcelable.
                            intent.putExtra("data", discountPromotion);
                            intent.putExtra("data_type", 0);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                });
            }
        };
        discountListView.setAdapter(adapter);

        // A tap on the row itself always returns that row's promotion, even when it is the chosen
        // one. Only the select button toggles the selection off.
        discountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the backing list, such as header or footer rows, are ignored.
                if (position >= 0 && position < discountPromotions.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("data", discountPromotions.get(position));
                    intent.putExtra("data_type", 0);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        // Sent after the adapter is attached, so the response handler can notify it.
        requestDiscountPromotions();
    }

    private void requestDiscountPromotions() {
        Map<String, String> map = new HashMap<>();
        map.put("token", app.getToken());
        map.put("shoppingListJson", shoppingListJson);
        map.put("payment", payment);
        map.put("storeId", String.valueOf(storeId));
        map.put("supplierId", String.valueOf(supplierId));
        // The reply arrives asynchronously as a HttpResponseEventMessage tagged with this action.
        sendHttpRequest(map, OrderHttpAction.COUNT_DISCOUNT_PROMOTION_BY_SALE);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Messages the base class handles are not processed again here.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }

        if (OrderHttpAction.COUNT_DISCOUNT_PROMOTION_BY_SALE.equals(message.actionEnum)) {
            // FAIL and NOT_ZERO both carry display text in obj, which is shown as a short toast.
            if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                String errorMessage = (String) message.obj;
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                String errorMessage = (String) message.obj;
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                if (message.obj != null) {
                    // The payload is a JSON string. Only the discountPromotionVoList key is read,
                    // and it is parsed into DiscountPromotionVo objects.
                    JSONObject orderJsonObject = JSON.parseObject((String) message.obj);
                    if (orderJsonObject != null && orderJsonObject.containsKey("discountPromotionVoList")) {
                        List<DiscountPromotionVo> list = JSONArray.parseArray(orderJsonObject.getString("discountPromotionVoList"), DiscountPromotionVo.class);
                        discountPromotions.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // Returns true for every message, including ones with other actions.
        return true;
    }
}
