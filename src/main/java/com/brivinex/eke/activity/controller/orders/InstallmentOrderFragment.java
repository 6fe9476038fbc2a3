/*
 * Shows the current store's installment orders as a paged list that grows as the user scrolls.
 * initData gives the adapter the same orderList the fragment fills, then requests the first page.
 * A scroll listener asks for the next page once the last row is visible. Responses come back
 * through onReceiveHttpResponseEvent, which appends rows, advances pageIndex, recomputes hasMore
 * and toggles the empty view. The loading and hasMore flags make sure only one request is in
 * flight and that paging stops after a short or failed page.
 */
package com.brivinex.eke.activity.controller.orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.InstallmentOrderAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.InstallmentOrderDetailActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.installmentOrder.InstallmentOrder;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分期订单列表（单独页面，宿主 OrdersActivity）：本门店的分期订单，点选进入分期订单详情。
 */
public class InstallmentOrderFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener, InstallmentOrderAdapter.OnItemClickListener {

    /**
     * Also the full-page threshold: a page with fewer rows than this ends paging.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView orderRecyclerView;
    private TextView emptyTextView;
    private InstallmentOrderAdapter orderAdapter;
    /**
     * This same instance is handed to the adapter, so changes must be followed by
     * notifyDataSetChanged.
     */
    private final List<InstallmentOrder> orderList = new ArrayList<>();
    /**
     * Number of pages loaded so far; the request offset is pageIndex * PAGE_SIZE.
     */
    private int pageIndex = 0;
    /**
     * True from a request until its response arrives, which stops repeated onScrolled calls from
     * sending duplicate requests.
     */
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_installment_order;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        orderRecyclerView = (RecyclerView) findViewById(R.id.order_recycler_view);
        emptyTextView = (TextView) findViewById(R.id.empty_text_view);
    }

    @Override
    protected void initData() {
        titleTextView.setText("分期订单");
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        orderRecyclerView.setLayoutManager(layoutManager);
        orderAdapter = new InstallmentOrderAdapter(context, orderList);
        orderAdapter.setOnItemClickListener(this);
        orderRecyclerView.setAdapter(orderAdapter);
        orderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // onScrolled fires many times per gesture, and the flags stop repeats. With an
                // empty list size() - 1 is -1, so any scroll qualifies while hasMore holds.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= orderList.size() - 1) {
                    requestOrders();
                }
            }
        });
        // Loads the first page as soon as the views are wired.
        requestOrders();
    }

    private void requestOrders() {
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        // The index is an item offset, not a page number. For example, after two loaded pages
        // pageIndex is 2 and the index sent is "40".
        params.put("index", String.valueOf(pageIndex * PAGE_SIZE));
        params.put("length", String.valueOf(PAGE_SIZE));
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        // Without a cached sales profile or store, storeId is left out and the request is still
        // sent.
        if (salesBean != null && salesBean.getStore() != null) {
            params.put("storeId", String.valueOf(salesBean.getStore().getId()));
        }
        // Sent asynchronously; the result is matched by this action in onReceiveHttpResponseEvent.
        sendHttpRequest(params, OrderHttpAction.GET_INSTALLMENT_ORDER_LIST_BY_SALES);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent intent = new Intent(context, InstallmentOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole loaded list goes with the position so the detail screen can use every order.
        // The cast holds because orderList is an ArrayList.
        bundle.putSerializable("data", (Serializable) orderList);
        // The position is boxed to an Integer and stored as a Serializable, not as an int extra.
        bundle.putSerializable("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image_view) {
            goBack();
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class handles the event first; this fragment acts only when it returns false.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (OrderHttpAction.GET_INSTALLMENT_ORDER_LIST_BY_SALES.equals(event.actionEnum)) {
                // Cleared on both success and failure so the scroll listener is no longer blocked.
                loading = false;
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // On success the event payload is read as a JSON string.
                    JSONObject obj = JSONObject.parseObject((String) event.obj);
                    List<InstallmentOrder> list = null;
                    if (obj != null && obj.containsKey("orderList")) {
                        list = JSONObject.parseArray(obj.getString("orderList"), InstallmentOrder.class);
                    }
                    // pageIndex advances whenever a list was parsed, even an empty one.
                    if (list != null) {
                        orderList.addAll(list);
                        pageIndex++;
                    }
                    // For example, 20 rows keep paging on, 7 rows mark the last page, and a
                    // response without orderList stops paging.
                    hasMore = list != null && list.size() >= PAGE_SIZE;
                    orderAdapter.notifyDataSetChanged();
                } else {
                    // A failed page stops paging for this screen instance; no retry follows.
                    hasMore = false;
                    CommonUtils.showHttpResponseToast(context, event);
                }
                // Updated after both success and failure, so an empty first page or an error on it
                // shows the empty text.
                emptyTextView.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
        // Returns true for every event, matched or not.
        return true;
    }
}
