/*
 * Lists an order's remarks and lets the user post one more. The list is filled either from the
 * creation arguments in initData or later through setOrderVo when the order details reload.
 * onClick sends the typed text and keeps it in pendingMemo, and the response handler turns that
 * text into a local remark appended to the list. The add button stays disabled from sending until
 * the response arrives.
 */
package com.brivinex.eke.activity.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivinex.eke.activity.adapter.OrderMemoAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.OrderRemarkVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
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
 * 订单详情页的“备注”标签：列出订单备注，并可追加一条备注（Order.ADD_ORDER_MEMO）。
 */
public class OrderMemoFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    private static final String ARG_ORDER = "order_info";
    private static final String ARG_ORDER_ID = "order_id";

    private ListView memoListView;
    private TextView emptyTextView;
    private EditText memoEditText;
    private TextView addMemoButton;

    private final List<OrderRemarkVo> memoList = new ArrayList<>();
    private OrderMemoAdapter memoAdapter;
    private long orderId;
    /**
     * Text of the remark in flight, kept until the ADD_ORDER_MEMO response builds the local entry
     * from it; the disabled button stops a second send from replacing it.
     */
    private String pendingMemo;

    public static OrderMemoFragment newInstance(OrderListVo orderVo, Long orderId) {
        OrderMemoFragment fragment = new OrderMemoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ORDER, orderVo);
        // A null order id is stored as 0.
        args.putLong(ARG_ORDER_ID, orderId == null ? 0 : orderId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 订单详情重新加载后更新备注列表。
     */
    public void setOrderVo(OrderListVo orderVo) {
        memoList.clear();
        if (orderVo != null && orderVo.getOrderRemarkList() != null) {
            memoList.addAll(orderVo.getOrderRemarkList());
        }
        // Before initData the adapter and views do not exist yet, so only the list is filled;
        // initData then binds that list.
        if (memoAdapter != null) {
            memoAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_memo;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        memoListView = (ListView) findViewById(R.id.memo_list_view);
        emptyTextView = (TextView) findViewById(R.id.empty_text_view);
        memoEditText = (EditText) findViewById(R.id.memo_edit_text);
        addMemoButton = (TextView) findViewById(R.id.add_memo_button);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            orderId = args.getLong(ARG_ORDER_ID, 0);
            // Skips the creation arguments when setOrderVo already supplied newer remarks, so the
            // older snapshot does not overwrite them.
            if (memoList.isEmpty()) {
                setOrderVo((OrderListVo) args.getSerializable(ARG_ORDER));
            }
        }
        memoAdapter = new OrderMemoAdapter(context, memoList, imageLoader);
        memoListView.setAdapter(memoAdapter);
        updateEmptyView();
        addMemoButton.setOnClickListener(this);
    }

    private void updateEmptyView() {
        emptyTextView.setVisibility(memoList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_memo_button) {
            String memo = memoEditText.getText().toString().trim();
            // The text is trimmed first, so whitespace-only input is rejected with a toast and no
            // request is sent.
            if (TextUtils.isEmpty(memo)) {
                Toast.makeText(context, "请输入备注内容", Toast.LENGTH_SHORT).show();
                return;
            }
            pendingMemo = memo;
            // Disabled until the response arrives, then re-enabled there whether the request
            // succeeded or failed.
            addMemoButton.setEnabled(false);
            Map<String, String> params = new HashMap<>();
            params.put("orderId", String.valueOf(orderId));
            params.put("remarkContent", memo);
            params.put("token", app.getToken());
            sendHttpRequest(params, OrderHttpAction.ADD_ORDER_MEMO);
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only events the base handler does not handle are looked at here; true is returned for
        // every event.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (OrderHttpAction.ADD_ORDER_MEMO.equals(event.actionEnum)) {
                addMemoButton.setEnabled(true);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The new remark is built locally from pendingMemo, with the device's current
                    // time and the stored sales person's name and avatar, rather than read back
                    // from the server; the next setOrderVo call replaces the whole list.
                    OrderRemarkVo remark = new OrderRemarkVo();
                    remark.setRemarkContent(pendingMemo);
                    remark.setGmtCreate(System.currentTimeMillis());
                    SalesBean salesBean = CommonUtils.getSalesBean(context);
                    if (salesBean != null && salesBean.getSales() != null) {
                        remark.setRemarkPersonName(salesBean.getSales().getName());
                        remark.setRemarkPersonAvatar(salesBean.getSales().getAvatar());
                    }
                    memoList.add(remark);
                    memoAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    // The field is cleared and the keyboard hidden only on success, so a failed
                    // send keeps the text for another try.
                    memoEditText.setText("");
                    hideSoftInput();
                } else {
                    CommonUtils.showHttpResponseToast(context, event);
                }
            }
        }
        return true;
    }
}
