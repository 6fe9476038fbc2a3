/*
 * Shows a paged customer list split into three tabs (all, bound, history), each with its own
 * cached list, next page index, loaded flag and server count. displayedCustomers is the one list
 * the adapter draws; a tab switch refills it from that tab's cache or starts a first load. Loaders
 * send a request whose bundle carries the page number (and, for one action, a status).
 * onReceiveHttpResponseEvent parses the reply, stores the count and posts a Message to
 * MemberHandler, which merges the page into the caches and the shown list. Local broadcasts
 * trigger delayed reloads or remove one customer from every list.
 */
package com.brivinex.eke.activity.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.CustomerDetailActivity;
import com.brivinex.eke.activity.controller.CustomerSearchActivity;
import com.brivinex.eke.activity.controller.SaleClientsActivity;
import com.brivinex.eke.activity.controller.SettingFragmentActivity;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.client.ClientSiftFragment;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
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

/**
 * 公客列表
 */
public class MemberListFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {

    //公客列表 item头像宽度
    private int avatarWidth;
    private long salesId;
    /**
     * Store id from the signed-in sales bean's store sales; stays 0 when either is absent, and is
     * sent as "storeId" on every list request.
     */
    private int storeId;
    /**
     * Decides which cache is shown, which loader pull-to-refresh and auto-load call, and which
     * count the header shows; starts on the all tab, so the first onResume loads that tab.
     */
    private int currentTab = TAB_ALL;

    /**
     * The tab codes double as Message.what values, so MemberHandler's switch and the response
     * branches use the same numbers.
     */
    private static final int TAB_ALL = 1;
    private static final int TAB_BIND = 2;
    private static final int TAB_HISTORY = 3;

    private LinearLayout emptyLayout;
    private RadioButton allRadio;
    private RadioButton bindRadio;
    private RadioButton historyRadio;
    private TextView countText;
    private TextView selectCustomersText;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Per-tab caches; a tab switch copies one of them into displayedCustomers, so a tab already
     * fetched shows again without a new request.
     */
    private List<CustomerBean> allCustomers;
    private List<CustomerBean> bindCustomers;
    private List<CustomerBean> historyCustomers;
    /**
     * Backing list passed to the adapter in initData; the code only clears and refills it in place
     * and calls notifyDataSetChanged after each change.
     */
    private List<CustomerBean> displayedCustomers;
    private f<CustomerBean> customerAdapter;
    /**
     * A flag becomes true when the server's "all" field is true or a first page comes back with no
     * customers; it decides whether a tab is fetched on switch and whether auto-load stays usable.
     */
    private boolean allLoaded;
    private boolean bindLoaded;
    private boolean historyLoaded;

    /**
     * Number of the next page to request per tab: reset to 0 on reload and set to page + 1 after a
     * non-empty page, so page 0 of 18 customers leaves 1 and the next request asks from index 18.
     */
    private int allPageIndex = 0;
    private int bindPageIndex = 0;
    private int historyPageIndex = 0;

    /**
     * Totals from the reply's "count" field, shown for the current tab as the number followed by
     * "人"; clearCount zeroes the current tab's total after a failed request.
     */
    private int allCount = 0;
    private int bindCount = 0;
    private int historyCount = 0;

    /**
     * Created in initData; receives the parsed pages and also runs the delayed reloads posted by
     * the broadcast receiver.
     */
    private MemberHandler messageHandler;
    /**
     * Set from CommonUtils.isStoreManager in initHeaderAndListeners; when true the all tab uses
     * loadAllCustomers instead of loadCustomerList with status 1.
     */
    private boolean isStoreMode = false;
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    /**
     * Built only when switching to a bind or history tab that has never loaded; every list
     * response dismisses it and sets it to null, so the next such switch builds a fresh one.
     */
    private MaterialDialog loadingDialog;
    /**
     * Matches actions by suffix; registered for both actions in registerRefreshReceiver and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // After an add, all three tabs are reloaded from page 0, each after 3000 ms, and
                // only while the fragment still has a view; the handler null checks skip a reload
                // when initData has not run.
                if (action.endsWith("com.fennonix.guide.add_user")) {
                    if (getView() != null) {
                        if (messageHandler != null) {
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reloadAllCustomers();
                                }
                            }, 3000);
                        }
                        if (messageHandler != null) {
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reloadBindCustomers();
                                }
                            }, 3000);
                        }
                        if (messageHandler != null) {
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reloadHistoryCustomers();
                                }
                            }, 3000);
                        }
                    }
                } else if (action.endsWith("com.fennonix.guide.remove_use")) {
                    if (getView() != null) {
                        // The extra is a JSON string whose "customerId" names the customer to drop
                        // from all four lists; the empty layout then follows what is left on
                        // screen.
                        if (intent.hasExtra("broad_intent_key")) {
                            String jsonText = intent.getStringExtra("broad_intent_key");
                            JSONObject jsonObject = JSONObject.parseObject(jsonText);
                            Long customerId = jsonObject.getLong("customerId");
                            removeCustomer(customerId);
                            if (displayedCustomers.isEmpty()) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from reading or parsing the broadcast is printed and the broadcast
                // is otherwise ignored.
                e.printStackTrace();
            }
        }
    };

    public MemberListFragment() {
    }

    /**
     * No arguments are passed; all state is built in initData.
     */
    public static MemberListFragment newInstance() {
        return new MemberListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member_list;
    }

    @Override
    protected void initData() {
        salesId = appLike.getSalesId();
        messageHandler = new MemberHandler(this);
        avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_l_width);
        allCustomers = new ArrayList<>();
        bindCustomers = new ArrayList<>();
        historyCustomers = new ArrayList<>();
        displayedCustomers = new ArrayList<>();
        customerAdapter = new f<CustomerBean>(context, R.layout.item_customer, displayedCustomers) {
            @Override
            protected void a(int position, c holder, CustomerBean bean) {
                if (bean != null) {
                    int headerCount = customerAdapter.b() ? 1 : 0;
                    if (position == customerAdapter.getCount() - 1 - headerCount) {
                        holder.b().setBackgroundResource(R.drawable.bg_item_of_round_list_bottom);
                    } else {
                        holder.b().setBackgroundResource(R.drawable.bg_item_of_round_list_middle);
                    }
                    CommonUtils.bindCustomerItem(appLike, holder, bean, imageLoader, avatarWidth);
                }
            }
        };
        customerAdapter.g(true);
        // storeId is left at its previous value, 0 on a new fragment, unless the sales bean and
        // its store sales are both present.
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if (salesBean != null && salesBean.getStoreSales() != null) {
            storeId = salesBean.getStoreSales().getStoreId();
        }
        registerRefreshReceiver();
    }

    @Override
    protected void initViews() {
        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
        listView = (ListView) refreshLayout.getRefreshableView();
    }

    @Override
    protected void initHeaderAndListeners() {
        // The header holds the tab radios, search entry, count text and empty layout; it is added
        // as a non-selectable header, so it shifts item positions seen by the click listener.
        View headerView = LayoutInflater.from(context).inflate(R.layout.header_customer_list, null);
        listView.addHeaderView(headerView, null, false);
        allRadio = (RadioButton) headerView.findViewById(R.id.tv_all_customs);
        bindRadio = (RadioButton) headerView.findViewById(R.id.tv_bind_customs);
        historyRadio = (RadioButton) headerView.findViewById(R.id.tv_history_customs);
        selectCustomersText = (TextView) headerView.findViewById(R.id.tv_select_customers);
        countText = (TextView) headerView.findViewById(R.id.tv_customers_count);
        if (appLike.getBaseProductId() == 7) {
            selectCustomersText.setVisibility(View.GONE);
        }
        headerView.findViewById(R.id.search_layout).setOnClickListener(this);
        headerView.findViewById(R.id.contact_empty_text_view).setOnClickListener(this);
        allRadio.setOnClickListener(this);
        bindRadio.setOnClickListener(this);
        historyRadio.setOnClickListener(this);
        selectCustomersText.setOnClickListener(this);

        // The empty state sits inside the list header, so showing it keeps the tab radios and
        // search entry on screen.
        emptyLayout = (LinearLayout) headerView.findViewById(R.id.empty_content_ll);

        isStoreMode = CommonUtils.isStoreManager(context);

        // The library's own empty view is switched off; this class toggles emptyLayout itself
        // after each load, tab switch and removal.
        refreshLayout.setShowEmptyLayout(false);
        refreshLayout.setAdapter(customerAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count header rows, so the header count is subtracted before
                // indexing displayedCustomers: with one header, position 1 opens the customer at
                // index 0.
                long customerId = displayedCustomers.get(position - listView.getHeaderViewsCount()).getId();
                Intent i = new Intent(context, CustomerDetailActivity.class);
                i.putExtra("customer_id", customerId);
                startActivity(i);
            }
        });

        // Pull-to-refresh reloads only the current tab from page 0.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                refreshList();
            }
        });
        // Auto-load asks for the current tab's next page using its stored index without resetting
        // it, with the same loader choice as the reload methods.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                switch (currentTab) {
                    case TAB_ALL:
                        if (isStoreMode) {
                            loadAllCustomers();
                        } else {
                            loadCustomerList(1, allPageIndex);
                        }
                        break;
                    case TAB_BIND:
                        loadBindCustomers();
                        break;
                    case TAB_HISTORY:
                        loadCustomerList(0, historyPageIndex);
                        break;
                }
            }
        });
    }

    /**
     * The manager is fetched once and reused; both actions go into one filter so one receiver
     * handles adds and removals.
     */
    private void registerRefreshReceiver() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.add_user");
        intentFilter.addAction("com.fennonix.guide.remove_use");
        localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Removes the first customer with this id from the shown list and each cache; a duplicate
     * later in a list stays, and an id found nowhere changes nothing. Only the shown list needs
     * notifyDataSetChanged, since the caches reach the adapter on the next tab switch.
     */
    private void removeCustomer(Long id) {
        Iterator<CustomerBean> iterator = displayedCustomers.iterator();
        while (iterator.hasNext()) {
            CustomerBean bean = iterator.next();
            if (bean.getId().equals(id)) {
                iterator.remove();
                break;
            }
        }
        customerAdapter.notifyDataSetChanged();

        iterator = allCustomers.iterator();
        while (iterator.hasNext()) {
            CustomerBean bean = iterator.next();
            if (bean.getId().equals(id)) {
                iterator.remove();
                break;
            }
        }

        iterator = bindCustomers.iterator();
        while (iterator.hasNext()) {
            CustomerBean bean = iterator.next();
            if (bean.getId().equals(id)) {
                iterator.remove();
                break;
            }
        }

        iterator = historyCustomers.iterator();
        while (iterator.hasNext()) {
            CustomerBean bean = iterator.next();
            if (bean.getId().equals(id)) {
                iterator.remove();
                break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (displayedCustomers.isEmpty()) {
            refreshList();
        }
        switch (currentTab) {
            case TAB_ALL:
                allRadio.setChecked(true);
                break;
            case TAB_BIND:
                bindRadio.setChecked(true);
                break;
            case TAB_HISTORY:
                historyRadio.setChecked(true);
                break;
        }
        updateCountText();

        if (refreshLayout != null && PreferenceUtils.getBoolean(context,
                "customer_info_changed_flag", false)) {
            PreferenceUtils.putBoolean(context, "customer_info_changed_flag", false);
            listView.setSelection(0);
            reloadAllCustomers();
            reloadHistoryCustomers();
            reloadBindCustomers();
        }
    }

    /**
     * Reloads the current tab from page 0 only; the other tabs keep their caches.
     */
    public void refreshList() {

            switch (currentTab) {

                case TAB_ALL:
                    reloadAllCustomers();
                    break;
                case TAB_BIND:
                    reloadBindCustomers();
                    break;
                case TAB_HISTORY:
                    reloadHistoryCustomers();
                    break;
            }
    }

    /**
     * Resetting the index first makes the reply page 0, and MemberHandler replaces the cache on
     * page 0 instead of appending.
     */
    private void reloadAllCustomers() {
        allPageIndex = 0;
        if (isStoreMode) {
            loadAllCustomers();
        } else {
            loadCustomerList(1, allPageIndex);
        }
    }

    private void reloadBindCustomers() {
        bindPageIndex = 0;
        loadBindCustomers();
    }

    private void reloadHistoryCustomers() {
        historyPageIndex = 0;
        loadCustomerList(0, historyPageIndex);
    }

    /**
     * Every header control uses this fragment as its click listener and is routed here by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.search_layout:
                Intent intent = new Intent(
                        context, CustomerSearchActivity.class);
                // The member_type extra mirrors the tab codes: 1 all, 2 bound, 3 for the history
                // tab.
                if (currentTab == TAB_ALL) {
                    intent.putExtra("member_type", 1);
                } else if (currentTab == TAB_BIND) {
                    intent.putExtra("member_type", 2);
                } else {
                    intent.putExtra("member_type", 3);
                }
                startActivity(intent);
                break;
            case R.id.contact_empty_text_view:
                Intent inviteIntent = new Intent(context, SettingFragmentActivity.class);
                // The invite screen is chosen by the fragment's simple class name; the data
                // template is passed as written.
                inviteIntent.putExtra("name", InviteCustomerQrCodeFragment.class.getSimpleName());
                inviteIntent.putExtra("data",
                        "sales/qrCodeOfSales.htm?sale=[saleId]&tempId=[accountId]&myId=[saleId]");
                startActivity(inviteIntent);
                break;
            // The all tab only shows its cache here and never starts a request, even when the
            // cache is empty; its first load comes from onResume.
            case R.id.tv_all_customs:
                resetRefreshState();
                currentTab = TAB_ALL;
                customerAdapter.a(!allLoaded);
                refreshLayout.a(!allLoaded);
                displayedCustomers.clear();
                displayedCustomers.addAll(allCustomers);
                customerAdapter.notifyDataSetChanged();
                updateCountText();
                if (displayedCustomers.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.tv_bind_customs:
                resetRefreshState();
                currentTab = TAB_BIND;
                // A tab is fetched only when its cache is empty and it has never finished loading;
                // a tab whose first page came back empty has bindLoaded true, so it shows the
                // empty state without a new request.
                if (bindCustomers.isEmpty() && !bindLoaded) {
                    if (loadingDialog == null) {
                        loadingDialog = new MaterialDialog.Builder(context)
                                .content(R.string.app_loading)
                                .progress(true, 0)
                                .progressIndeterminateStyle(false)
                                .cancelable(false).build();
                    }
                    // The dialog cannot be cancelled; the bind response dismisses it, so the shown
                    // list is cleared now and refilled by MemberHandler when page 0 arrives.
                    loadingDialog.show();
                    bindPageIndex = 0;
                    loadBindCustomers();
                    customerAdapter.a(false);
                    displayedCustomers.clear();
                    customerAdapter.notifyDataSetChanged();
                } else {
                    customerAdapter.a(!bindLoaded);
                    refreshLayout.c(!bindLoaded);
                    refreshLayout.a(!bindLoaded);
                    displayedCustomers.clear();
                    displayedCustomers.addAll(bindCustomers);
                    customerAdapter.notifyDataSetChanged();
                    updateCountText();
                    if (displayedCustomers.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.tv_history_customs:
                resetRefreshState();
                currentTab = TAB_HISTORY;
                // Same first-load rule as the bound tab, using historyLoaded and the history
                // cache.
                if (historyCustomers.isEmpty() && !historyLoaded) {
                    if (loadingDialog == null) {
                        loadingDialog = new MaterialDialog.Builder(context)
                                .content(R.string.app_loading)
                                .progress(true, 0)
                                .progressIndeterminateStyle(false)
                                .cancelable(false).build();
                    }
                    loadingDialog.show();
                    historyPageIndex = 0;
                    // Status 0 marks the history list; the response maps status "0" back to the
                    // history tab.
                    loadCustomerList(0, historyPageIndex);
                    customerAdapter.a(false);
                    displayedCustomers.clear();
                    customerAdapter.notifyDataSetChanged();
                } else {
                    customerAdapter.a(!historyLoaded);
                    refreshLayout.c(!historyLoaded);
                    refreshLayout.a(!historyLoaded);
                    displayedCustomers.clear();
                    displayedCustomers.addAll(historyCustomers);
                    customerAdapter.notifyDataSetChanged();
                    updateCountText();
                    if (displayedCustomers.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_select_customers:
                // Logs the analytics event before opening the filter screen, which is picked by
                // ClientSiftFragment's simple class name.
                MobclickAgent.onEvent(context
                        .getApplicationContext(), "sa31");
                Intent intentSift = new Intent(context, SaleClientsActivity.class);
                intentSift.putExtra("name", ClientSiftFragment.class.getSimpleName());
                startActivity(intentSift);
        }
    }

    private void resetRefreshState() {
        // Called at the start of every tab switch, before currentTab changes: runs d() when g()
        // reports true and c(false) when i() reports true.
        if (refreshLayout.g()) {
            refreshLayout.d();
        }
        if (refreshLayout.i()) {
            refreshLayout.c(false);
        }
    }

    private void loadBindCustomers() {
        // Pages are 18 customers, so the offset is page times 18; bindPageIndex 2 asks for index
        // 36, length 18.
        int index = bindPageIndex * 18;
        Map<String, String> params = new HashMap<>();
        JSONObject filterJson = new JSONObject();
        params.put("storeId", String.valueOf(storeId));
        params.put("token", appLike.getToken());
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(18));
        // The bound list uses allStore "0" with isBind "是"; the page number goes in the bundle as
        // "data" so the reply can tell page 0 from later pages.
        filterJson.put("allStore", "0");
        filterJson.put("isBind", "是");
        filterJson.put("isfilter", true);
        params.put("filter", filterJson.toJSONString());
        Bundle bundle = new Bundle();
        bundle.putInt("data", bindPageIndex);
        // This action's reply is always routed to the bound tab.
        sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES, bundle);

    }

    /**
     * Callers pass status 1 for the all tab and 0 for the history tab, with page from allPageIndex
     * or historyPageIndex. The branch depends on the saved boss role flag and on status.
     */
    private void loadCustomerList(int status, int page) {
        Map<String, String> params = new HashMap<>();
        int index = page * 18;
        JSONObject filterJson = new JSONObject();

        params.put("storeId", String.valueOf(storeId));
        params.put("token", appLike.getToken());
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(18));
        // Role value 1 selects the boss branch; any other value, including a missing one, takes
        // the non-boss path.
        if (PreferenceUtils.getInt(context, "current_login_role_issales_boss") == 1) {
            //老板的身份
            if (status == 1){
            // Boss all-tab requests use the supplier filter action, whose reply is routed to the
            // all tab; the bundle page comes from allPageIndex, which is what callers pass as page
            // for status 1.
            filterJson.put("allSupplier", "1");
            filterJson.put("isfilter", true);
            params.put("filter",filterJson.toJSONString());
        Bundle bundle = new Bundle();
            bundle.putInt("data", allPageIndex);
            sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_SUPPLIER, bundle);}
            else{
                // Boss history requests filter on status only; the status is also put in the
                // bundle, since the reply to this action is routed by it.
                filterJson.put("isfilter", true);
                params.put("filter", filterJson.toJSONString());
                params.put("status", String.valueOf(status));
                Bundle bundle = new Bundle();
                bundle.putInt("data", page);
                bundle.putString("status", String.valueOf(status));
                sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_SALES, bundle);
            }
        } else {
        // Non-boss requests add isBind "是" to the filter for both statuses and route the reply by
        // the bundle status as well.
        filterJson.put("isfilter", true);
            filterJson.put("isBind", "是");
        params.put("filter", filterJson.toJSONString());
        params.put("status", String.valueOf(status));
        Bundle bundle = new Bundle();
            bundle.putInt("data", page);
            bundle.putString("status", String.valueOf(status));
        sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_SALES, bundle);
    }
    }

    /**
     * All-tab loader for store managers: bosses use the supplier filter action, others the store
     * filter with allStore "1"; both replies go to the all tab.
     */
    private void loadAllCustomers() {
        int index = allPageIndex * 18;
        Map<String, String> params = new HashMap<>();
        JSONObject filterJson = new JSONObject();
        params.put("storeId", String.valueOf(storeId));
        params.put("token", appLike.getToken());
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(18));
        if (PreferenceUtils.getInt(context, "current_login_role_issales_boss") == 1) {
            //老板的身份
            filterJson.put("allSupplier", "1");
            filterJson.put("isfilter", true);
            params.put("filter",filterJson.toJSONString());
            Bundle bundle = new Bundle();
            bundle.putInt("data", allPageIndex);
            sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_SUPPLIER, bundle);
        } else {
            filterJson.put("allStore", "1");
            filterJson.put("isfilter", true);
            params.put("filter", filterJson.toJSONString());
            Bundle bundle = new Bundle();
            bundle.putInt("data", allPageIndex);
            sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE, bundle);
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage messageEvent) {
        if (!super.onReceiveHttpResponseEvent(messageEvent)) {

            if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES.equals(messageEvent.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // obtainMessage(TAB_BIND) makes MemberHandler treat this reply as a bound-tab
                // page.
                Message message = messageHandler.obtainMessage(TAB_BIND);
                Bundle bundle = messageEvent.getData();
                if (bundle != null && bundle.containsKey("data")) {
                    // arg2 stays 0 when the bundle has no page, so such a reply is handled as a
                    // first page.
                    message.arg2 = bundle.getInt("data");
                }

                if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String jsonText = (String) messageEvent.obj;
                    JSONObject json = JSONObject.parseObject(jsonText);

                    if (json != null) {
                        if (json.containsKey("list")) {
                            List<CustomerBean> list = JSONArray
                                    .parseArray(json.getString("list"), CustomerBean.class);
                            message.obj = list;
                        }
                        if (json.containsKey("all")) {
                            // arg1 stays 0 when "all" is missing, so the tab is only marked loaded
                            // later if the page is empty.
                            message.arg1 = json.getBoolean("all") ? 1 : 0;
                        }
                        if (json.containsKey("count")) {
                            bindCount = json.getInteger("count");
                        }

                        updateCountText();
                    }

                } else {
                    // clearCount zeroes the count of the tab shown now, then the response is
                    // reported through a toast.
                    clearCount();
                    CommonUtils.showHttpResponseToast(context, messageEvent);
                }

                // Sent on success and failure alike; on failure obj is null.
                messageHandler.sendMessage(message);

            } else if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_SALES.equals(messageEvent.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // This action serves both the all and history tabs, so what is taken from the
                // status string the loader saved: "0" selects history and "1" selects the all tab.
                Message message = messageHandler.obtainMessage();
                Bundle bundle = messageEvent.getData();
                if (bundle != null && bundle.containsKey("data")) {
                    message.arg2 = bundle.getInt("data");
                }
                String tabCode = "";
                if (bundle != null && bundle.containsKey("status")) {
                    tabCode = bundle.getString("status");
                    if (!TextUtils.isEmpty(tabCode)) {
                        if (tabCode.equals("0")) {
                            message.what = TAB_HISTORY;
                        }else if(tabCode.equals("1")){
                            message.what = TAB_ALL;
                        }
                    }
                }

                if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String jsonText = (String) messageEvent.obj;
                    JSONObject json = JSONObject.parseObject(jsonText);

                    if (json != null) {
                        if (json.containsKey("list")) {
                            List<CustomerBean> list = JSONArray
                                    .parseArray(json.getString("list"), CustomerBean.class);
                            message.obj = list;
                        }
                        if (json.containsKey("all")) {
                            message.arg1 = json.getBoolean("all") ? 1 : 0;
                        }
                        // The count is kept only when the status is known, and goes to the history
                        // or all total by the same "0"/"1" mapping.
                        if (json.containsKey("count")&& !TextUtils.isEmpty(tabCode)) {
                            if (tabCode.equals("0")) {
                                historyCount = json.getInteger("count");
                            }else if(tabCode.equals("1")){
                                allCount = json.getInteger("count");
                            }
                        }
                        updateCountText();
                    }

                } else {
                    clearCount();
                    CommonUtils.showHttpResponseToast(context, messageEvent);
                }

                messageHandler.sendMessage(message);

            } else if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE.equals(messageEvent.actionEnum) ||
                    CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_SUPPLIER.equals(messageEvent.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Store and supplier filter replies both feed the all tab, so either
                // loadAllCustomers branch or the boss path of loadCustomerList ends up here.
                Message message = messageHandler.obtainMessage(TAB_ALL);
                Bundle bundle = messageEvent.getData();
                if (bundle != null && bundle.containsKey("data")) {
                    message.arg2 = bundle.getInt("data");
                }

                if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String jsonText = (String) messageEvent.obj;
                    JSONObject json = JSONObject.parseObject(jsonText);

                    if (json != null) {
                        if (json.containsKey("list")) {
                            List<CustomerBean> list = JSONArray
                                    .parseArray(json.getString("list"), CustomerBean.class);

                            message.obj = list;
                        }
                        if (json.containsKey("all")) {
                            message.arg1 = json.getBoolean("all") ? 1 : 0;
                        }
                        if (json.containsKey("count")) {
                            // Both actions share allCount, so the header shows whichever all-tab
                            // reply arrived last.
                            allCount = json.getInteger("count");
                        }

                        updateCountText();
                    }

                } else {
                    clearCount();
                    CommonUtils.showHttpResponseToast(context, messageEvent);
                }

                messageHandler.sendMessage(message);
            }
        }

        return true;
    }

    /**
     * Zeroes only the current tab's total and refreshes the text, so the header does not keep a
     * stale number after a failed request.
     */
    private void clearCount() {
        switch (currentTab) {
            case TAB_ALL:
                allCount = 0;
                break;
            case TAB_BIND:
                bindCount = 0;
                break;
            case TAB_HISTORY:
                historyCount = 0;
                break;
        }

        updateCountText();
    }

    /**
     * Shows the current tab's total with the "人" suffix, so allCount 25 reads "25人"; countText is
     * set in initHeaderAndListeners, and the callers shown here run after it.
     */
    private void updateCountText() {
        switch (currentTab) {
            case TAB_ALL:
                countText.setText(String.valueOf(allCount) + "人");
                break;
            case TAB_BIND:
                countText.setText(String.valueOf(bindCount) + "人");
                break;
            case TAB_HISTORY:
                countText.setText(String.valueOf(historyCount) + "人");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null && refreshReceiver != null) {
            localBroadcastManager.unregisterReceiver(refreshReceiver);
        }
    }

    // what: tab of the loaded list, arg1: 1 when everything is loaded, arg2: page index, obj: customers
    private static class MemberHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages, including 3000 ms
         * delayed reloads, are still queued; once it is gone, handleMessage ignores them.
         */
        protected WeakReference<MemberListFragment> fragmentRef;

        public MemberHandler(MemberListFragment parent) {
            this.fragmentRef = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            MemberListFragment mFragment = fragmentRef.get();

            if (mFragment != null) {
                // Messages that arrive before the list view exists are dropped without touching
                // the caches.
                if (mFragment.listView != null) {
                    switch (message.what) {
                        case TAB_ALL:
                            int page = message.arg2;
                            List<CustomerBean> allList = (List<CustomerBean>) message.obj;
                            // When the user is on another tab, only the cached list is updated and
                            // the shown list is left alone. An empty first page clears the cache,
                            // and a failed reply leaves it as it is.
                            if (mFragment.currentTab != TAB_ALL) {
                                if (allList != null && allList.size() > 0) {
                                    if (page == 0) {
                                        mFragment.allCustomers.clear();
                                    }
                                    mFragment.allCustomers.addAll(allList);
                                    mFragment.allLoaded = message.arg1 == 1;
                                    mFragment.allPageIndex = page + 1;
                                } else if (allList != null) {
                                    if (page == 0) {
                                        mFragment.allCustomers.clear();
                                        mFragment.allLoaded = true;
                                    } else {
                                        mFragment.allLoaded = message.arg1 == 1;
                                    }
                                }

                            } else {
                                // On the visible tab a non-empty page 0 hides the empty state and
                                // replaces both the cache and the shown list; later pages append
                                // to both, so page 1 of 18 customers sets allPageIndex to 2.
                                if (allList != null && allList.size() > 0) {
                                    if (page == 0) {
                                        mFragment.emptyLayout.setVisibility(View.GONE);
                                        mFragment.allCustomers.clear();
                                        mFragment.displayedCustomers.clear();
                                    }
                                    mFragment.allCustomers.addAll(allList);
                                    mFragment.displayedCustomers.addAll(allList);
                                    mFragment.customerAdapter.notifyDataSetChanged();
                                    mFragment.allLoaded = message.arg1 == 1;
                                    mFragment.allPageIndex = page + 1;
                                } else {
                                    // A page with no customers, or a null list, on page 0 marks
                                    // the tab loaded and shows the empty state; on a later page
                                    // the loaded flag comes from arg1.
                                    if (page == 0) {
                                        mFragment.allLoaded = true;
                                        mFragment.emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mFragment.allLoaded = message.arg1 == 1;
                                    }
                                }
                                // Auto-load stays usable only while the tab is not fully loaded;
                                // it is given to setAutoLoadUsable, then to c() when i() is true
                                // and to b() otherwise.
                                boolean autoLoadUsable = !mFragment.allLoaded;
                                mFragment.refreshLayout.setAutoLoadUsable(autoLoadUsable);
                                if (mFragment.refreshLayout.i()) {
                                    mFragment.refreshLayout.c(autoLoadUsable);
                                } else {
                                    mFragment.refreshLayout.b(autoLoadUsable);
                                }
                            }
                            break;

                        case TAB_BIND:
                            int page2 = message.arg2;
                            List<CustomerBean> bindList = (List<CustomerBean>) message.obj;
                            // Same rules as the all tab: off-screen replies update only
                            // bindCustomers, bindLoaded and bindPageIndex.
                            if (mFragment.currentTab != TAB_BIND) {
                                if (bindList != null && bindList.size() > 0) {
                                    if (page2 == 0) {
                                        mFragment.bindCustomers.clear();
                                    }
                                    mFragment.bindCustomers.addAll(bindList);
                                    mFragment.bindLoaded = message.arg1 == 1;
                                    mFragment.bindPageIndex = page2 + 1;
                                } else if (bindList != null) {
                                    if (page2 == 0) {
                                        mFragment.bindCustomers.clear();
                                        mFragment.bindLoaded = true;
                                    } else {
                                        mFragment.bindLoaded = message.arg1 == 1;
                                    }
                                }

                            } else {
                                // Visible bound tab: page 0 replaces cache and shown list, later
                                // pages append, and bindPageIndex moves to page2 + 1.
                                if (bindList != null && bindList.size() > 0) {
                                    if (page2 == 0) {
                                        mFragment.emptyLayout.setVisibility(View.GONE);
                                        mFragment.bindCustomers.clear();
                                        mFragment.displayedCustomers.clear();
                                    }
                                    mFragment.bindCustomers.addAll(bindList);
                                    mFragment.displayedCustomers.addAll(bindList);
                                    mFragment.customerAdapter.notifyDataSetChanged();
                                    mFragment.bindLoaded = message.arg1 == 1;
                                    mFragment.bindPageIndex = page2 + 1;
                                } else {
                                    if (page2 == 0) {
                                        mFragment.bindLoaded = true;
                                        mFragment.emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mFragment.bindLoaded = message.arg1 == 1;
                                    }
                                }
                                // Here the flag is handed to customerAdapter.a instead of
                                // setAutoLoadUsable, then to c() or b() on the refresh layout as
                                // in the all tab.
                                boolean autoLoadUsable = !mFragment.bindLoaded;
                                mFragment.customerAdapter.a(autoLoadUsable);
                                if (mFragment.refreshLayout.i()) {
                                    mFragment.refreshLayout.c(autoLoadUsable);
                                } else {
                                    mFragment.refreshLayout.b(autoLoadUsable);
                                }
                            }
                            break;
                        case TAB_HISTORY:
                            int page3 = message.arg2;
                            List<CustomerBean> historyList = (List<CustomerBean>) message.obj;
                            // Off-screen history replies update only historyCustomers,
                            // historyLoaded and historyPageIndex; an empty page 0 clears the cache
                            // and marks it loaded.
                            if (mFragment.currentTab != TAB_HISTORY) {
                                if (historyList != null && historyList.size() > 0) {
                                    if (page3 == 0) {
                                        mFragment.historyCustomers.clear();
                                    }
                                    mFragment.historyCustomers.addAll(historyList);
                                    mFragment.historyLoaded = message.arg1 == 1;
                                    mFragment.historyPageIndex = page3 + 1;
                                } else if (historyList != null) {
                                    if (page3 == 0) {
                                        mFragment.historyCustomers.clear();
                                        mFragment.historyLoaded = true;
                                    } else {
                                        mFragment.historyLoaded = message.arg1 == 1;
                                    }
                                }

                            } else {
                                // Visible history tab: page 0 replaces the cache and shown list,
                                // later pages append, and historyPageIndex moves to page3 + 1.
                                if (historyList != null && historyList.size() > 0) {
                                    if (page3 == 0) {
                                        mFragment.emptyLayout.setVisibility(View.GONE);
                                        mFragment.historyCustomers.clear();
                                        mFragment.displayedCustomers.clear();
                                    }
                                    mFragment.historyCustomers.addAll(historyList);
                                    mFragment.displayedCustomers.addAll(historyList);
                                    mFragment.customerAdapter.notifyDataSetChanged();
                                    mFragment.historyLoaded = message.arg1 == 1;
                                    mFragment.historyPageIndex = page3 + 1;
                                } else {
                                    if (page3 == 0) {
                                        mFragment.historyLoaded = true;
                                        mFragment.emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mFragment.historyLoaded = message.arg1 == 1;
                                    }
                                }
                                // As with the bound tab, the auto-load flag goes to
                                // customerAdapter.a and then to c() or b() depending on i().
                                boolean autoLoadUsable = !mFragment.historyLoaded;
                                mFragment.customerAdapter.a(autoLoadUsable);
                                if (mFragment.refreshLayout.i()) {
                                    mFragment.refreshLayout.c(autoLoadUsable);
                                } else {
                                    mFragment.refreshLayout.b(autoLoadUsable);
                                }
                            }
                    }
                }
            }
        }
    }
}
