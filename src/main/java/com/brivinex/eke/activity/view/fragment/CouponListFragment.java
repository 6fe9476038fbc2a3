/*
 * Lists the customer's coupons for a shopping list and hands the chosen one back to the host
 * Activity as its result. newInstance packs the arguments, onAttach unpacks them, and initData
 * sets up the adapter and fires the request. The response fills couponList with the available
 * coupons first and the unavailable ones after, and sets the adapter's select limit to the number
 * of available coupons. A tap within that limit either clears the current choice or returns the
 * tapped coupon, and both paths finish the Activity.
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
import com.brivinex.eke.activity.adapter.CouponAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.CouponModel;
import com.fennonix.lib.manager.common.utils.ToastUtils;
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
 * CouponListFragment.java
 * 该界面显示优惠券列表。
 * 切换至该界面时，request下列表数据，在onReceiveHttpResponseEvent()中处理。
 * 将available的coupon放到前面，unavailable的放到后面
 */
public class  CouponListFragment extends  NpcBaseHttpEventDispatchFragment< GuideAppLike> {
    private static final String TYPE_KEY = "type";
    private ListView discountListView;
    private CouponAdapter couponAdapter;
    private LinearLayout emptyLayout;
    private String shoppingListJson;
    private String payment;
    private long customerId;
    private List<CouponModel> couponList = new ArrayList<>();
	/**
	 * -1 means nothing is selected; onAttach overwrites it from the "coupon_id" argument, where a
	 * missing key yields 0.
	 */
	private long couponId = -1L;

    public CouponListFragment(){
    }

    /**
     * These argument keys must match the ones onAttach reads.
     */
    public static CouponListFragment newInstance(String shoppingListJson,String payment,long customerId,long couponId) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putString("shoppingListJson", shoppingListJson);
        args.putString("payment", payment);
        args.putLong("customerId", customerId);
        args.putLong("coupon_id",couponId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coupon_list;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        discountListView = (ListView) rootView.findViewById(R.id.discount_list_view);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_discount_layout);
        discountListView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        couponAdapter = new CouponAdapter(getActivity(), couponList, 5);
		// Preselects the coupon chosen earlier so it shows as checked when the list loads.
		couponAdapter.setSelectedCouponId(couponId);
        discountListView.setAdapter(couponAdapter);
        couponAdapter.setListener(new CouponAdapter.OnCouponSelectListener() {
            @Override
            public void onSelect(CouponModel couponModel) {

                // A null coupon ends with RESULT_OK and no data, which is how the caller tells
                // that no coupon is chosen.
                if (couponModel == null) { //不使用优惠券
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else { //选择了优惠券
                    Intent intent = new Intent();
                    intent.putExtra("data", couponModel);
                    intent.putExtra("data_type", 1);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        discountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the select limit are the available coupons, because they were
                // appended first; any tap past them only shows a toast.
                if (position >= 0 && position < couponList.size()) {
                    if (position < couponAdapter.getSelectLimit()) {
                        CouponModel couponModel = couponAdapter.getCouponModel(position);
                        // Tapping the coupon that is already selected clears it and returns
                        // RESULT_OK with no data, the same result as choosing no coupon.
                        if(couponAdapter.getSelectedCouponId() == couponModel.getCustomerCouponId()){
                            couponAdapter.setSelectedCouponId(-1L);
                            couponModel.setChecked(false);
                            couponAdapter.notifyDataSetChanged();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }else{
                            couponAdapter.setSelectedCouponId(couponModel.getCustomerCouponId());
                            Intent intent = new Intent();
                            intent.putExtra("data", couponModel);
                            intent.putExtra("data_type", 1);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } else {
                        ToastUtils.showToast(context, "该优惠券不符合条件，不能使用");
                    }
                }
            }
        });
        requestAvailableCoupons();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read here, so the fragment must be created through newInstance;
        // getArguments() would otherwise be null.
        shoppingListJson = getArguments().getString("shoppingListJson");
        payment = getArguments().getString("payment");
        customerId = getArguments().getLong("customerId");
        couponId = getArguments().getLong("coupon_id");
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        // The base class handles the event first; this code runs only when super returns false,
        // and the method reports true in every case.
        if (!super.onReceiveHttpResponseEvent(eventMessage)) {
            if (OrderHttpAction.GET_AVAILABLE_COUPON_OF_CUSTOMER_BY_SKU.equals(eventMessage.actionEnum)) {
                // Both the FAIL and NOT_ZERO outcomes carry an error string in obj, which is shown
                // as a toast.
                if (eventMessage.eventType == EventStatusEnum.FAIL.ordinal()) { //返回错误
                    String errorMsg = (String) eventMessage.obj;
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                } else if (eventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) { //返回码非零
                    String errorMsg = (String) eventMessage.obj;
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                } else if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) { //返回正确
                    if (eventMessage.obj != null) {
						JSONObject json = JSON.parseObject((String) eventMessage.obj);
                        // Requires the availableList key; each parsed list is null-checked, so a
                        // missing unavailableList just adds nothing.
                        if (json != null && json.containsKey("availableList")) {
                            List<CouponModel> availableList = JSONArray.parseArray(json.getString("availableList"), CouponModel.class);
                            List<CouponModel> unavailableList = JSONArray.parseArray(json.getString("unavailableList"), CouponModel.class);
                            if (availableList != null) {
                                couponList.addAll(availableList);
                            }
                            if (unavailableList != null) {
                                couponList.addAll(unavailableList);
                            }
	                        // With 2 available and 3 unavailable coupons the list holds 5 entries,
	                        // the limit is 2, and only positions 0 and 1 can be selected.
	                        int selectLimit = availableList!=null ? availableList.size() : 0;
							couponAdapter.setSelectLimit(selectLimit);
                            couponAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sends the token, shopping list, payment and the customer id as a decimal string; the reply
     * comes back through onReceiveHttpResponseEvent under the same action.
     */
    private void requestAvailableCoupons() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", app.getToken());
        paramMap.put("shoppingListJson", shoppingListJson);
        paramMap.put("payment", payment);
        paramMap.put("customerId",String.valueOf(customerId));
        sendHttpRequest(paramMap, OrderHttpAction.GET_AVAILABLE_COUPON_OF_CUSTOMER_BY_SKU);
    }

}
