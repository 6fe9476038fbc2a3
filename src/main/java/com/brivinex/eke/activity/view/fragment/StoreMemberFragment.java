package com.brivinex.eke.activity.view.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreMemberFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike>
        implements View.OnClickListener{

    private TextView memberCountText;
    private TextView addMemberText;
    private RefreshNestedListViewLayout refreshLayout;

    private f<Sales> salesAdapter;
    private List<Sales> salesList;
    private int avatarWidth;

    private static final int MSG_LOAD_SALES = 4;

    private SalesBean salesBean;
    private SalesHandler salesHandler;

    public static StoreMemberFragment getInstance() {
        return new StoreMemberFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_member;
    }

    @Override
    protected void initData() {
        salesBean = CommonUtils.getSalesBean(context);
        salesHandler = new SalesHandler(this);

        salesList = new ArrayList<>();
        avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);

        salesList = new ArrayList<>();
        salesAdapter = new f<Sales>(context, R.layout.select_sale_item_view, salesList) {
            @Override
            protected void a(int i, c viewHolder, Sales mSales) {
                CommonUtils.bindSalesItem(viewHolder, mSales, imageLoader, avatarWidth);
            }
        };
    }

    @Override
    protected void findViews() {
        memberCountText = (TextView) findView(R.id.member_count_text_view);
        addMemberText = (TextView) findView(R.id.add_member_text_view);

        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
    }

    @Override
    protected void bindListeners() {
        addMemberText.setOnClickListener(this);

        refreshLayout.setAdapter(salesAdapter);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                requestSalesList();
            }
        });

        if (salesList == null || salesList.size() == 0) {
            requestSalesList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_member_text_view:

                break;
        }
    }

    private void requestSalesList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        params.put("storeId", String.valueOf(salesBean.getStore().getId()));
        params.put("index", "0");
        params.put("length", "99999");
        sendHttpRequest(params, MateHttpAction.GET_SALES_LIST_OF_STORE);
    }

    @Subscribe(
            threadMode = ThreadMode.POSTING,
            priority = 0,
            sticky = false
    )
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }

        Message msg;

        if (MateHttpAction.GET_SALES_LIST_OF_STORE.equals(message.actionEnum)) {
            msg = salesHandler.obtainMessage(MSG_LOAD_SALES);
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                if (null != message.obj) {
                    String responseStr = (String) message.obj;
                    JSONObject jsonObject = JSONObject.parseObject(responseStr);
                    if (jsonObject.containsKey("salesList")) {
                        List<Sales> newSalesList = JSONArray.parseArray(jsonObject.getString("salesList"), Sales.class);
                        msg.obj = newSalesList;
                    }
                } else {
                    return true;
                }
            }
            salesHandler.sendMessage(msg);
        }

        return true;
    }

    private static class SalesHandler extends Handler{
        protected WeakReference<StoreMemberFragment> fragmentRef;

        public SalesHandler(StoreMemberFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            StoreMemberFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_LOAD_SALES:
                        List<Sales> newSalesList = (List<Sales>) msg.obj;
                        if (newSalesList != null && newSalesList.size() > 0) {
                            fragment.salesList.clear();
                            fragment.salesList.addAll(newSalesList);
                            fragment.salesAdapter.notifyDataSetChanged();
                            fragment.memberCountText.setText("店铺成员名单 (" + newSalesList.size() +")");
                        }
                        fragment.refreshLayout.setAutoLoadUsable(false);
                        if (fragment.refreshLayout.g()) {
                            fragment.refreshLayout.b(false);
                        } else if (fragment.refreshLayout.i()) {
                            fragment.refreshLayout.c(false);
                        } else {
                            fragment.refreshLayout.a(false);
                        }
                        break;
                }
            }
        }
    }

}
