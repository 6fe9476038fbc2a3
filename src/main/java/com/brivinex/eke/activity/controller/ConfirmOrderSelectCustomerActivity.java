/*
 * Lets the user pick one customer and returns it to the calling screen as a serialized CustomerVo
 * under "data" with RESULT_OK. Customers are listed in pages of 18. Depending on filterMode, they
 * are fetched either for the whole store or for the current sales person. HTTP responses arrive on
 * the event bus and are forwarded as messages to CustomerHandler, which adds each page to the
 * customers list that backs the adapter. A customer can also arrive from the search screen, from
 * the invite screen as a matching scene event, or from a local broadcast; every path ends in
 * returnSelectedCustomer, which closes the activity.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.InviteCustomerQrCodeFragment;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.SceneEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmOrderSelectCustomerActivity
        extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * Message code for a finished page request: obj holds the parsed list, or null on failure, and
     * arg1 is 1 when the server flagged the list as complete.
     */
    private static final int MSG_LOAD_CUSTOMERS = 1;
    /**
     * Message code for a customer JSON string from a broadcast; the handler parses it and returns
     * it as the selection at once.
     */
    private static final int MSG_CUSTOMER_RECEIVED = 502;

    /**
     * Created in initData. Responses and broadcasts are passed through it, so list and selection
     * changes happen in handleMessage on the thread that built it.
     */
    private CustomerHandler handler;

    private RefreshNestedListViewLayout refreshLayout;

    /**
     * Built over the same customers list object, so the list view shows whatever that list holds
     * once notifyDataSetChanged is called.
     */
    private f<CustomerBean> adapter;
    private int avatarWidth;

    /**
     * Zero-based number of the next page to request. Each request asks for 18 rows starting at
     * pageIndex * 18. It is reset to 0 on pull-to-refresh and advanced only when a non-empty page
     * arrives.
     */
    private int pageIndex = 0;

    private CustomerVo selectedCustomer;
    private List<CustomerBean> customers;
    /**
     * 客户的筛选方式: 0-按销售的筛选(默认)  1-按门店的筛选
     */
    private int filterMode = 0;
    /**
     * 当前门店id
     */
    private int storeId;
    /**
     * 当前导购的id
     */
    private long salesId;
    /**
     * 打开邀请新客户页面时的场景消息id
     */
    private long requestMsgId;

    /**
     * Kept so onDestroy unregisters the receiver from the same manager it was registered with.
     */
    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A removal broadcast changes the list only in sales mode (filterMode 0); in store
            // mode nothing happens.
            if (intent.getAction().endsWith("com.fennonix.guide.remove_use")) {
                if (filterMode == 0) {
                    if (intent.hasExtra("broad_intent_key")) {
                        String data = intent.getStringExtra("broad_intent_key");
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        // The extra is a JSON object whose customerId names the row to drop. Only
                        // the first matching entry is removed, and with no match the list stays as
                        // it is.
                        long customerId = jsonObject.getLongValue("customerId");
                        for (Iterator<CustomerBean> iterator = customers.iterator();
                             iterator.hasNext(); ) {
                            CustomerBean customerBean = iterator.next();
                            if (customerBean.getId().equals(customerId)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Any other registered action carries a customer as a JSON string under the same
                // key; the handler parses it and returns it as the selection.
                if (intent.hasExtra("broad_intent_key")) {
                    Bundle extra = intent.getExtras();
                    String data = (String) extra.getSerializable(
                            "broad_intent_key");
                    Message msg = handler.obtainMessage(MSG_CUSTOMER_RECEIVED, data);
                    handler.sendMessage(msg);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_order_select_customer;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // status chooses the filter mode and stays 0 (sales) when absent; salesId is only
        // forwarded to the invite screen.
        if (intent.hasExtra("status")) {
            filterMode = intent.getIntExtra("status", 0);
        }
        if (intent.hasExtra("salesId")) {
            salesId = intent.getLongExtra("salesId", 0);
        }
        avatarWidth = CommonUtils.dimenPixels(mContext,R.dimen.avatar_l_width);
        // storeId stays 0 when no sales record or store link is stored.
        SalesBean salesBean = CommonUtils.getSalesBean(mContext);
        if (salesBean != null && salesBean.getStoreSales() != null) {
            storeId = salesBean.getStoreSales().getStoreId();
        }
        customers = new ArrayList<CustomerBean>();
        adapter = new f<CustomerBean>(mContext,
                R.layout.item_customer, customers) {

            @Override
            protected void a(int position,
                                    c holder, CustomerBean data) {
                // Null rows are skipped rather than bound.
                if (data != null) {
                    CommonUtils.bindCustomerItem(mApp,holder,data,mImageLoader, avatarWidth);
                }
            }
        };

        handler = new CustomerHandler(this);
    }

    @Override
    protected void initViews() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(
                R.id.refresh_nested_layout);
    }

    @Override
    protected void initListeners() {
        backImageView.setOnClickListener(this);
        titleView.setText(R.string.select_member_label);
        rightImageView.setOnClickListener(this);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.ic_search);
        rightTextView.setText(R.string.invite_new_customer);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);

        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh restarts at page 0. The handler clears the list only when that first
        // page arrives non-empty, so old rows stay visible until the reply.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                if (filterMode == 1) {
                    loadStoreCustomers();
                } else {
                    loadSalesCustomers();
                }
            }
        });
        // Auto-load keeps the current pageIndex. After two loaded pages it requests rows from
        // index 36.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                if (filterMode == 1) {
                    loadStoreCustomers();
                } else {
                    loadSalesCustomers();
                }
            }
        });
        ((RefreshListView) (refreshLayout.getRefreshableView()))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // A row is accepted only if it carries a CustomerVo. A missing CustomerVo
                        // id is filled from the bean id, and if both are null the click does
                        // nothing.
                        CustomerBean item = (CustomerBean) parent.getItemAtPosition
                                (position);
                        if (item != null && item.getCustomerVo() != null) {
                            selectedCustomer = item.getCustomerVo();
                            if (selectedCustomer.getId() == null
                                    && item.getId() != null) {
                                selectedCustomer.setId(item.getId());
                            }
                            if (selectedCustomer.getId() != null) {
                                returnSelectedCustomer();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load branches on filterMode, which is read from the intent only in initData.
        registerBroadcastReceiver();

        if (filterMode == 1) {
            pageIndex = 0;
            loadStoreCustomers();
        } else {
            loadSalesCustomers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // Back leaves with RESULT_CANCELED and no data.
                this.setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.right_image_view:
                Intent searchIntent = new Intent(mContext,
                        CustomerSearchActivity.class);
                searchIntent.putExtra("data_type",
                        1004);
                // The search screen is asked for a single customer, limited to the store in store
                // mode; its answer returns to onActivityResult under request code 12244.
                searchIntent.putExtra("limit_count", 1);
                if (filterMode == 1) {
                    searchIntent.putExtra("search_store", true);
                }
                startActivityForResult(searchIntent, 12244);
                break;
            case R.id.right_text_view:
                 /* 跳转到新增客户二维码界面 */
                Intent intent2 = new Intent(this, SettingFragmentActivity.class);
                intent2.putExtra("salesId", salesId);
                intent2.putExtra("name", InviteCustomerQrCodeFragment.class.getSimpleName());
                /* 设置场景事件消息 */
                requestMsgId = System.currentTimeMillis();
                intent2.putExtra("msgId", requestMsgId);
                this.startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes only a successful search result holding a CustomerBean under data that carries a
        // CustomerVo. Unlike a list click, no id check is made.
        if (requestCode == 12244 && resultCode == Activity.RESULT_OK &&
                data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
            CustomerBean customerBean = (CustomerBean) data.getExtras().getSerializable("data");
            if (customerBean != null && customerBean.getCustomerVo() != null) {
                selectedCustomer = customerBean.getCustomerVo();
                returnSelectedCustomer();
            }
        }
    }

    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.service_fittingroom");
        filter.addAction("com.fennonix.guide.remove_use");
        broadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base class returns true for events it handled itself; only unhandled responses to
        // the two customer list queries are processed here.
        boolean result = super.onReceiveHttpResponseEvent(message);

        if (!result &&
                (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE.equals(
                        message.actionEnum) ||
                        CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES.equals(
                                message.actionEnum))) {
            // A message is sent on failure too, with a null obj, so the handler still finishes the
            // refresh or load state and turns auto-load off.
            Message msg = handler.obtainMessage(MSG_LOAD_CUSTOMERS);
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject json = JSONObject.parseObject((String) message.obj);
                msg.obj = JSONArray.parseArray(json.getString("list"), CustomerBean.class);
                // arg1 is 1 when the response's all flag is true; the handler keeps auto-load on
                // only for 0.
                msg.arg1 = json.getBoolean("all") ? 1 : 0;
            } else {
                CommonUtils.showHttpResponseToast(mContext, message);
            }
            handler.sendMessage(msg);
        }
        return true;
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(SceneEventMessage message) {
        // Accepts only type 1031 events whose msgId matches the invite request and whose
        // actionEnum is the Integer RESULT_OK.
        if (message.eventType == 1031 &&
                message.msgId == requestMsgId &&
                ((Integer) message.actionEnum) == Activity.RESULT_OK) {
            Bundle bundle = message.getData();
            if (bundle != null && bundle.containsKey("data")) {
                CustomerVo customer = (CustomerVo) bundle.getSerializable("data");
                if (customer != null) {
                    selectedCustomer = customer;
                    returnSelectedCustomer();
                }
            }
        }
    }



    private void loadStoreCustomers() {
        // Row offset of the page: pageIndex 3 asks for rows 54 to 71. The page number also travels
        // with the request in a bundle under data.
        int position = pageIndex * 18;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", mApp.getToken());
        paramsMap.put("index", Integer.toString(position));
        paramsMap.put("length", String.valueOf(18));
        // Store mode sends allStore set to 1; sales mode sends 0 along with the isfilter and
        // isBind fields.
        paramsMap.put("filter", "{\"allStore\":\"1\"}");
        Bundle bundle = new Bundle();
        bundle.putInt("data", pageIndex);
        sendHttpRequest(paramsMap, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE, bundle);
    }

    private void loadSalesCustomers() {
        int position = pageIndex * 18;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", mApp.getToken());
        paramsMap.put("index", Integer.toString(position));
        JSONObject operateJson = new JSONObject();
        operateJson.put("isfilter", true);
        operateJson.put("isBind", "是");
        operateJson.put("allStore", "0");
        paramsMap.put("filter", operateJson.toJSONString());
        paramsMap.put("length", String.valueOf(18));
        sendHttpRequest(paramsMap, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES);
    }

    /**
     * Every selection path ends here. selectedCustomer is put under data with RESULT_OK and the
     * activity closes.
     */
    private void returnSelectedCustomer() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", selectedCustomer);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it reachable. If
     * the activity is gone or refreshLayout is still null, messages are dropped.
     */
    private static class CustomerHandler extends Handler {
        protected WeakReference<ConfirmOrderSelectCustomerActivity> activityRef;

        public CustomerHandler(ConfirmOrderSelectCustomerActivity activity) {
            activityRef = new WeakReference<ConfirmOrderSelectCustomerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConfirmOrderSelectCustomerActivity activity = activityRef.get();
            if (null != activity && null != activity.refreshLayout) {
                switch (msg.what) {
                    case MSG_LOAD_CUSTOMERS:
                        List<CustomerBean> customerList = (List<CustomerBean>) msg.obj;
                        boolean usable = false;
                        // A null or empty page, including a failed request, leaves the list and
                        // pageIndex untouched and turns auto-load off.
                        if (null != customerList && customerList.size() > 0) {
                            // Page 0 replaces the list contents, which is how a refresh drops
                            // stale rows.
                            if (0 == activity.pageIndex) {
                                activity.customers.clear();
                            }
                            activity.customers.addAll(customerList);
                            activity.adapter.notifyDataSetChanged();

                            // Advanced only after rows were added, so the next auto-load asks for
                            // the following page.
                            activity.pageIndex++;
                            // Auto-load stays on only while the server has not flagged the list as
                            // complete.
                            usable = msg.arg1 == 0;
                        }
                        activity.refreshLayout.setAutoLoadUsable(usable);
                        if (activity.refreshLayout.g()) {
                            activity.refreshLayout.b(usable);
                        } else if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(usable);
                        } else {
                            activity.refreshLayout.a(usable);
                        }
                        break;
                    case MSG_CUSTOMER_RECEIVED:
                        CustomerVo customerVo = JSONObject.parseObject((String) msg.obj,
                                CustomerVo.class);
                        // A null parse result leaves the screen open.
                        if (customerVo != null) {
                            activity.selectedCustomer = customerVo;
                            activity.returnSelectedCustomer();
                        }
                        break;
                }
            }
        }
    }
}
