/*
 * Lists the coupons the server reports as usable for a shopping list, payment method and
 * salesperson, and returns the tapped coupon to the host activity. newInstance stores the three
 * inputs as arguments, and onAttach copies them into fields. initData attaches the adapter and
 * both click listeners, then sends the request. The response handler appends the parsed coupons to
 * the list the adapter displays. A coupon picked through the adapter callback or a row tap
 * finishes the activity with RESULT_OK, carrying the coupon under "data" and data_type 2.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.CouponListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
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
 * 导购选择的优惠券列表界面
 */
public class SalesCouponListFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> {
    private ListView listView;
    private LinearLayout emptyLayout;
    private CouponListAdapter adapter;

    /**
     * Shared with CouponListAdapter. Responses only append to it.
     */
    private List<SalesCouponVo> coupons = new ArrayList<>();
    /**
     * getLong gives 0 when the argument is absent, and that 0 is then sent as the salesId
     * parameter.
     */
    private long salesId;
    private String shoppingListJson;
    private String payment;

    public static SalesCouponListFragment newInstance(String shoppingListJson, String payment, long salesId) {
        SalesCouponListFragment fragment = new SalesCouponListFragment();
        Bundle args = new Bundle();
        args.putString("shoppingListJson", shoppingListJson);
        args.putString("payment", payment);
        args.putLong("salesId", salesId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getArguments() is used without a null check, so the fragment must be built through
     * newInstance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        shoppingListJson = getArguments().getString("shoppingListJson");
        payment = getArguments().getString("payment");
        salesId = getArguments().getLong("salesId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coupon_list;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        listView = (ListView) contentView.findViewById(R.id.discount_list_view);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.empty_discount_layout);
        // The empty layout shows while there are no coupons, including before the first response
        // arrives.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        adapter = new CouponListAdapter(getActivity(), coupons, 5);
        listView.setAdapter(adapter);
        // The adapter callback and the row tap build the same result, so the caller sees no
        // difference between them.
        adapter.setOnCouponClickListener(new CouponListAdapter.OnCouponClickListener() {
            @Override
            public void onCouponClick(SalesCouponVo salesCoupon) {
                Intent intent = new Intent();
                intent.putExtra("data", salesCoupon);
                intent.putExtra("data_type", 2);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the coupon list, such as header or footer rows, are ignored.
                if (position >= 0 && position < coupons.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("data", coupons.get(position));
                    intent.putExtra("data_type", 2);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        requestCoupons();
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // If the base class consumes the message, it is not handled again here.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }

        // Only replies to the coupon request are processed. All other messages fall through and
        // still return true.
        if (OrderHttpAction.GET_AVAILABLE_COUPON_OF_SALES_BY_SKU.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                String errorMessage = (String) message.obj;
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                String errorMessage = (String) message.obj;
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                if (message.obj != null) {
                    // Only the availableList key of the JSON reply is read, and it is parsed into
                    // SalesCouponVo objects.
                    JSONObject orderJsonObject = JSON.parseObject((String) message.obj);
                    if (orderJsonObject != null && orderJsonObject.containsKey("availableList")) {
                        List<SalesCouponVo> list = JSONArray.parseArray(orderJsonObject.getString("availableList"), SalesCouponVo.class);
                        // parseArray can give null, for example when the value is JSON null. The
                        // refresh still runs in that case.
                        if (list != null) {
                            coupons.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        return true;
    }

    /**
     * The token comes from the app, and the remaining values are the arguments read in onAttach,
     * with salesId sent as text.
     */
    private void requestCoupons() {
        Map<String, String> map = new HashMap<>();
        map.put("token", app.getToken());
        map.put("shoppingListJson", shoppingListJson);
        map.put("payment", payment);
        map.put("salesId", String.valueOf(salesId));
        sendHttpRequest(map, OrderHttpAction.GET_AVAILABLE_COUPON_OF_SALES_BY_SKU);
    }
}
