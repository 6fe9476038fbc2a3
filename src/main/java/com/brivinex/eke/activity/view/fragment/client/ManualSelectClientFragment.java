/*
 * Lets the user pick customers for a group message, either by ticking rows or by select-all with
 * later unticks, and turns the choice into a BatchMsgInfo for the next screen. Pages of 18
 * customers come from one of three HTTP actions, picked by storeMode and storeTabEnabled.
 * onReceiveHttpResponseEvent turns each reply into a Message whose arg2 is the page index the
 * request was sent with. WeakFragmentHandler routes that Message to onDataLoaded or onLoadFailed,
 * which merge the page into customerList and the selection sets. The selection lives in
 * selectedIds, excludedIds, the select-all box's checked state and its Boolean tag, and every
 * screen path reads these together.
 */
package com.brivinex.eke.activity.view.fragment.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.CustomerDetailActivity;
import com.brivinex.eke.activity.controller.CustomerSearchActivity;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.fragment.group.SelectContentFragment;
import com.brivinex.eke.activity.view.widget.TrapezoidTabView;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManualSelectClientFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {

    private static final String TAG = ManualSelectClientFragment.class.getSimpleName();
    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_FAILED = 2;
    /**
     * Built in onCreate, so it must exist before any response event can arrive, since every
     * response path calls handler.obtainMessage.
     */
    private WeakFragmentHandler handler;
    private LayoutInflater inflater;
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private TextView emptyTextView;
    /**
     * Backs customerAdapter directly, so any change to it needs a notifyDataSetChanged before the
     * list shows it.
     */
    private ArrayList<CustomerBean> customerList;
    private String filterJson;
    private f<CustomerBean> customerAdapter;
    private int storeId;
    /**
     * True shows the store or sales list, depending on storeTabEnabled; false shows the
     * bound-customer list, and applyTabSwitch flips it.
     */
    private boolean storeMode = true;
    /**
     * Set from CommonUtils.isStoreManager; when false the store tab is hidden and the "store" mode
     * loads through requestSalesCustomers instead.
     */
    private boolean storeTabEnabled = false;
    private TrapezoidTabView storeTab;
    private TrapezoidTabView salesTab;

    /**
     * Next page to request; a request asks for index pageIndex*18, and each successful reply bumps
     * it by one, so auto-load continues from where the last page ended.
     */
    private int pageIndex = 0;
    private LinearLayout selectAllLayout;
    /**
     * Ids counted as chosen; under select-all it also gets every loaded page's ids, so it only
     * covers rows seen so far, not the server total.
     */
    private Set<Long> selectedIds = new HashSet<>();
    private CheckBox selectAllCheckBox;
    private TextView confirmButton;
    /**
     * Ids the user unticked while the select-all tag was true; these become the exclude list when
     * confirming in that mode.
     */
    private Set<Long> excludedIds = new HashSet<>();
    /**
     * Server-side total from the reply's "count" field, overwritten on every page; it feeds the
     * confirm label and the include/exclude choice in confirmSelection.
     */
    private int totalCount;
    private String cachedFilter;
    private MaterialDialog confirmDialog;

    /**
     * Holds the fragment only through a WeakReference, so a queued Message does not keep a
     * finished fragment alive.
     */
    private static class WeakFragmentHandler extends Handler {
        protected WeakReference<ManualSelectClientFragment> fragmentRef;

        public WeakFragmentHandler(ManualSelectClientFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A Message that arrives after the fragment was collected is dropped without touching
            // any view.
            if (fragmentRef != null && fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_LOAD_DATA:
                        fragmentRef.get().onDataLoaded(msg);
                        break;
                    case MSG_LOAD_FAILED:
                        fragmentRef.get().onLoadFailed(msg);
                        break;
                }
            }
        }
    }

    /**
     * Merges one page of customers: arg2 is the page index the request was sent with, arg1 is 1
     * when the server said "all", and obj is the parsed list, which may be null.
     */
    private void onDataLoaded(Message msg) {
        boolean hasMoreData = false;

        // Page 0 means a fresh load from refresh, retry or tab switch, so the old rows are thrown
        // away before the new ones go in.
        if (msg.arg2 == 0) {

            emptyTextView.setVisibility(View.GONE);
            customerList.clear();
        }

        if (msg.obj != null) {
            List<CustomerBean> customers = (List<CustomerBean>) msg.obj;
            customerList.addAll(customers);
            // Read before the new rows are bound, because each row bind in select-all mode also
            // adds its id to selectedIds.
            boolean isChecked = selectAllCheckBox.isChecked();
            customerAdapter.notifyDataSetChanged();
            // An empty page leaves hasMoreData false, so auto-load stops even when arg1 is 0.
            if (!customers.isEmpty()) {

                if (isChecked) {//全选情况下
                    for (CustomerBean customer : customers) {
                        selectedIds.add(customer.getId());
                    }
                } else {// 非全选情况下
                    Object tagSelect = selectAllCheckBox.getTag();
                    boolean isSelectAllAtBegin = tagSelect != null ? (boolean) tagSelect : false;
                    if (isSelectAllAtBegin) {
                        for (CustomerBean customer : customers) {
                            if (!excludedIds.contains(customer.getId())) {
                                selectedIds.add(customer.getId());
                            }
                        }
                    }
                }
                updateConfirmText();
                // More pages are assumed only when the server did not flag "all": arg1 0 with 18
                // rows gives true; arg1 1 gives false.
                if (msg.arg1 == 0) {
                    hasMoreData = true;
                }
            }
        }
        customerAdapter.notifyDataSetChanged();
        customerAdapter.a(hasMoreData);
        // refreshLayout.i() picks whether c or b receives the hasMoreData result; both branches
        // get the same value.
        if (refreshLayout.i()) {
            refreshLayout.c(hasMoreData);
        } else {
            refreshLayout.b(hasMoreData);
        }

        // With no rows, the hint is shown but disabled so tapping it does not retry, and
        // confirming is disabled too.
        if (customerList == null || customerList.isEmpty()) {
            emptyTextView.setText(R.string.customer_list_empty);
            emptyTextView.setEnabled(false);
            confirmButton.setEnabled(false);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setEnabled(true);
        }
    }


    /**
     * Ends a load that failed; unlike onDataLoaded it never touches the confirm button or the
     * selection sets.
     */
    private void onLoadFailed(Message msg) {

        // Only a failed first page wipes the list; a failed later page keeps the rows already
        // shown.
        if (msg.arg2 == 0) {

            emptyTextView.setVisibility(View.GONE);
            customerList.clear();
        }

        if (refreshLayout.i()) {
            refreshLayout.c(false);
        } else {
            refreshLayout.b(false);
        }

        if (customerAdapter != null) {
            customerAdapter.a(false);
            customerAdapter.notifyDataSetChanged();
        }

        // The hint is enabled here, so tapping it runs the retry branch for empty_tv in onClick.
        if (customerList == null || customerList.isEmpty()) {
            emptyTextView.setEnabled(true);
            emptyTextView.setText(R.string.goods_list_load_failure_hint);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakFragmentHandler(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_manual_select_client;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        // setupViews reads inflater and listView, so it must run after this method has set them.
        this.inflater = inflater;
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_tv);
        // Starts disabled; only onLoadFailed enables it, so the hint works as a retry button only
        // after a failure.
        emptyTextView.setEnabled(false);
        emptyTextView.setOnClickListener(this);

        selectAllLayout = (LinearLayout) findView(R.id.select_all_linear_layout);
        selectAllLayout.setOnClickListener(this);

        confirmButton = (TextView) findView(R.id.confirm_bt);
        confirmButton.setOnClickListener(this);

        selectAllCheckBox = (CheckBox) findView(R.id.select_all_check_box);
        selectAllCheckBox.setOnClickListener(this);

        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
        // The ListView lives inside the refresh layout; header and item-click setup in setupViews
        // go through this reference.
        listView = (ListView) refreshLayout.getRefreshableView();

        confirmButton.setEnabled(false);
    }

    @Override
    protected void setupViews() {

        titleView.setText(R.string.send_to_group_select_client);

        final int avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_l_width);

        // Created before the adapter so the adapter and onDataLoaded share the same list instance.
        customerList = new ArrayList<>();
        customerAdapter = new f<CustomerBean>(context, R.layout.item_customer_select, customerList) {

            @Override
            protected void a(int position, c holder, final CustomerBean customer) {

                if (customer == null)
                    return;


                // The bottom background goes on row getCount()-1, or on row getCount()-2 when
                // customerAdapter.b() returns true; every other row gets the middle background.
                int correctLastPosition = customerAdapter.b() ? 1 : 0;
                if (position == (customerAdapter.getCount() - 1 - correctLastPosition)) {
                    holder.b().setBackgroundResource(R.drawable.bg_item_of_round_list_bottom);
                } else {
                    holder.b().setBackgroundResource(R.drawable.bg_item_of_round_list_middle);
                }

                CommonUtils.bindCustomerItem(app, holder, customer, imageLoader, avatarWidth);

                final CheckBox checkBox = (CheckBox) holder.a(R.id.check_box);
                checkBox.setVisibility(View.VISIBLE);

                // With select-all on, each row that gets bound is also added to selectedIds. The
                // click listener is set on the row's box in both cases.
                if (selectAllCheckBox.isChecked()) {
                    checkBox.setChecked(true);
                    selectedIds.add(customer.getId());
                }
                    // The listener captures this row's customer and box, so it is set again on
                    // every bind and follows the row when views are reused.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean isChecked = checkBox.isChecked();
                            Long customerId = customer.getId();
                            if (isChecked) {
                                selectedIds.add(customerId);
                                excludedIds.remove(customerId);
                                // Ticking the last missing row re-checks the select-all box, but
                                // only when selectedIds covers the server total, e.g. 50 of 50;
                                // the tag is left as it was.
                                if (totalCount > 0 && totalCount == selectedIds.size()) {
                                    selectAllCheckBox.setChecked(true);
                                }
                            } else {
                                // Unticking a row clears the box but not its tag, so after
                                // select-all the list enters the select-all-with-exclusions mode
                                // that onDataLoaded and confirmSelection read.
                                selectAllCheckBox.setChecked(false);
                                selectedIds.remove(customerId);
                                excludedIds.add(customerId);
                            }
                            updateConfirmText();
                            customerAdapter.notifyDataSetChanged();
                        }
                    });
                // Outside select-all, this row's membership in selectedIds is passed to holder.a
                // with the box id; in select-all mode the box was already checked above.
                if (!selectAllCheckBox.isChecked()) {
                    holder.a(R.id.check_box, selectedIds.contains(customer.getId()));
                }

            }
        };
        customerAdapter.g(true);

        View header = inflater.inflate(R.layout.manual_select_client_head, null);
        // The header takes position 0 and is not selectable, which is why onItemClick subtracts
        // getHeaderViewsCount.
        listView.addHeaderView(header, null, false);

        storeTab = (TrapezoidTabView) header.findViewById(R.id.store_trapezoid_tab_view);
        salesTab = (TrapezoidTabView) header.findViewById(R.id.sales_trapezoid_tab_view);

        header.findViewById(R.id.search_layout).setOnClickListener(ManualSelectClientFragment.this);

        //请求链接的默认参数
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        // Without a sales record or store link, storeId stays 0 and is still sent by the sales and
        // bound requests.
        if (salesBean != null && salesBean.getStoreSales() != null) {
            storeId = salesBean.getStoreSales().getStoreId();
        }
        storeTab.setOnClickListener(this);
        salesTab.setOnClickListener(this);

        // Store managers start on the store tab; everyone else starts with the sales tab selected
        // and the store tab hidden.
        storeTabEnabled = CommonUtils.isStoreManager(context);

        if (storeTabEnabled) {
            storeTab.setVisibility(View.VISIBLE);
            storeTab.setSelected(true);
            storeTab.bringToFront();
            storeTab.invalidate();
        } else {
            storeTab.setVisibility(View.GONE);
            salesTab.setSelected(true);
            salesTab.bringToFront();
            salesTab.invalidate();
        }

        refreshLayout.setAdapter(customerAdapter);
        refreshLayout.setShowEmptyLayout(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Converts the list position to a customerList index: with one header, position 3
                // maps to the customer at index 2.
                long clickedCustomerId = customerList.get(position - listView.getHeaderViewsCount()).getId();
                Intent customerDetailIntent = new Intent(context, CustomerDetailActivity.class);
                customerDetailIntent.putExtra("customer_id", clickedCustomerId);
                startActivity(customerDetailIntent);
            }
        });

        // Pull-to-refresh always restarts at page 0, so onDataLoaded clears the list when the
        // reply arrives.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {

                if (storeMode) {
                    pageIndex = 0;
                    if (storeTabEnabled) {
                        requestStoreCustomers();
                    } else {
                        requestSalesCustomers();
                    }
                } else {
                    pageIndex = 0;
                    requestBoundCustomers();
                }
            }
        });

        // Auto-load keeps the current pageIndex, which the last successful reply already advanced
        // to the next page.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {

                if (storeMode) {
                    if (storeTabEnabled) {
                        requestStoreCustomers();
                    } else {
                        requestSalesCustomers();
                    }
                } else {
                    requestBoundCustomers();
                }
            }
        });

        // The first load follows the same store-or-sales choice as refresh; pageIndex is still 0
        // here.
        if (storeTabEnabled) {
            requestStoreCustomers();
        } else {
            requestSalesCustomers();
        }
    }

    /**
     * Returns true for every event; a branch only runs when the base class did not already handle
     * the event.
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {

        if (!super.onReceiveHttpResponseEvent(event)) {
            if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE.equals(event.actionEnum)) {

                // FAIL and ERROR show the server text only when it is non-empty; NOT_ZERO below
                // shows it without that check.
                if (event.eventType == EventStatusEnum.FAIL.ordinal() || event.eventType == EventStatusEnum.ERROR.ordinal()) {
                    String errorString = (String) event.obj;
                    if (!TextUtils.isEmpty(errorString)) {
                        Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                    }

                    // The page index saved in the request bundle goes into arg2, so onLoadFailed
                    // can tell a failed first page from a later one.
                    Message loadFailedMessage = handler.obtainMessage(MSG_LOAD_FAILED);
                    loadFailedMessage.arg2 = event.getData().getInt("data");
                    loadFailedMessage.sendToTarget();

                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String errorString = (String) event.obj;
                    Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();

                    Message loadFailedMessage = handler.obtainMessage(MSG_LOAD_FAILED);
                    loadFailedMessage.arg2 = event.getData().getInt("data");
                    loadFailedMessage.sendToTarget();

                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // If parsing yields null, no Message is sent at all, so the refresh indicator
                    // gets no result from this reply.
                    JSONObject responseJson = JSONObject.parseObject((String) event.obj);
                    if (responseJson != null) {
                        Message dataMessage = handler.obtainMessage(MSG_LOAD_DATA);
                        int requestedPage = event.getData().getInt("data");
                        if (responseJson.containsKey("list")) {
                            dataMessage.obj = JSONArray.parseArray(responseJson.getString("list"), CustomerBean.class);
                        }

                        // When "all" is missing, arg1 stays 0, which onDataLoaded reads as more
                        // data whenever the page has rows.
                        if (responseJson.containsKey("all")) {
                            dataMessage.arg1 = responseJson.getBoolean("all") ? 1 : 0;
                        }
                        dataMessage.arg2 = requestedPage;

                        // getIntValue gives 0 when "count" is missing, and a total of 0 makes
                        // confirmSelection refuse a select-all send.
                        totalCount = responseJson.getIntValue("count");

                        // Advanced here, before the handler runs onDataLoaded, so the next
                        // auto-load already asks for the following page.
                        ++pageIndex;
                        handler.sendMessage(dataMessage);
                    }
                }

            } else if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES.equals(event.actionEnum)) {

                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject customerResponseJson = JSONObject.parseObject((String) event.obj);
                    // A successful reply without "list" or "all" is dropped with no Message, so
                    // the loading state does not end through the handler.
                    if (customerResponseJson == null || customerResponseJson.isEmpty() || !customerResponseJson.containsKey("list") || !customerResponseJson.containsKey("all"))
                        return true;

                    Message dataMessage = handler.obtainMessage(MSG_LOAD_DATA);
                    boolean isAll = customerResponseJson.getBooleanValue("all");
                    totalCount = customerResponseJson.getIntValue("count");
                    List<CustomerBean> customerList = JSONObject.parseArray(customerResponseJson.getString("list"), CustomerBean.class);

                    int requestedPage = event.getData().getInt("data");
                    dataMessage.obj = customerList;
                    dataMessage.arg1 = isAll ? 1 : 0;
                    dataMessage.arg2 = requestedPage;
                    // Here pageIndex is advanced after the message is queued, unlike the other two
                    // success branches; both happen before the handler runs it.
                    dataMessage.sendToTarget();

                    ++pageIndex;


                } else if (event.eventType == EventStatusEnum.FAIL.ordinal() || event.eventType == EventStatusEnum.ERROR.ordinal()) {
                    String errorString = (String) event.obj;
                    if (!TextUtils.isEmpty(errorString)) {
                        Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                    }

                    Message loadFailedMessage = handler.obtainMessage(MSG_LOAD_FAILED);
                    loadFailedMessage.arg2 = event.getData().getInt("data");
                    loadFailedMessage.sendToTarget();

                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String errorString = (String) event.obj;
                    Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();

                    Message loadFailedMessage = handler.obtainMessage(MSG_LOAD_FAILED);
                    loadFailedMessage.arg2 = event.getData().getInt("data");
                    loadFailedMessage.sendToTarget();

                }

            } else if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_SALES.equals(event.actionEnum)) {
                // Handles pages from requestSalesCustomers; the handling matches the store branch,
                // including the optional "list" and "all" keys.
                if (event.eventType == EventStatusEnum.FAIL.ordinal() || event.eventType == EventStatusEnum.ERROR.ordinal()) {
                    String errorString = (String) event.obj;
                    if (!TextUtils.isEmpty(errorString)) {
                        Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                    }

                    Message loadFailedMessage = handler.obtainMessage(MSG_LOAD_FAILED);
                    loadFailedMessage.arg2 = event.getData().getInt("data");
                    loadFailedMessage.sendToTarget();

                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String errorString = (String) event.obj;
                    Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();

                    Message loadFailedMessage = handler.obtainMessage(MSG_LOAD_FAILED);
                    loadFailedMessage.arg2 = event.getData().getInt("data");
                    loadFailedMessage.sendToTarget();

                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // Same parse as the store branch: a null parse sends nothing, and a missing
                    // "list" leaves obj null, which onDataLoaded treats as no rows.
                    JSONObject responseJson = JSONObject.parseObject((String) event.obj);
                    if (responseJson != null) {
                        Message dataMessage = handler.obtainMessage(MSG_LOAD_DATA);
                        int requestedPage = event.getData().getInt("data");
                        if (responseJson.containsKey("list")) {
                            dataMessage.obj = JSONArray.parseArray(responseJson.getString("list"), CustomerBean.class);
                        }

                        if (responseJson.containsKey("all")) {
                            dataMessage.arg1 = responseJson.getBoolean("all") ? 1 : 0;
                        }
                        dataMessage.arg2 = requestedPage;

                        totalCount = responseJson.getIntValue("count");

                        ++pageIndex;
                        handler.sendMessage(dataMessage);
                    }
                }
            }
        }
        // Returning true for every event, handled or not, is part of what this override returns to
        // the event dispatch.
        return true;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.back_image_view:
                goBack();
                break;
            // Retry from the empty hint: restarts at page 0 with the same action refresh would use
            // in the current mode.
            case R.id.empty_tv:
                if (storeMode) {
                    pageIndex = 0;
                    if (storeTabEnabled) {
                        requestStoreCustomers();
                    } else {
                        requestSalesCustomers();
                    }
                } else {
                    pageIndex = 0;
                    requestBoundCustomers();
                }
                break;
            case R.id.search_layout:
                Intent searchIntent = new Intent(context, CustomerSearchActivity.class);
                // The search screen gets the current mode plus a fixed data_type value, so it can
                // search the same customer scope.
                searchIntent.putExtra("search_store", storeMode);
                searchIntent.putExtra("data_type", 1005);
                startActivity(searchIntent);
                break;
            case R.id.select_all_linear_layout:
                // A tap on the row does not toggle the box itself, so its state is flipped here
                // before toggleSelectAll reads it.
                boolean isChecked = !selectAllCheckBox.isChecked();
                selectAllCheckBox.setChecked(isChecked);
                toggleSelectAll();
                break;
            case R.id.select_all_check_box:
                // A direct tap on the CheckBox has already toggled it before onClick runs, so no
                // flip is needed here.
                toggleSelectAll();
                break;
            case R.id.confirm_bt:
                confirmSelection();
                break;
            case R.id.store_trapezoid_tab_view:
                onTabSwitchRequested();
                break;
            case R.id.sales_trapezoid_tab_view:
                onTabSwitchRequested();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the batch target from one of three states: select-all box checked, select-all tag
     * true with exclusions, or a plain set of ticked ids.
     */
    private void confirmSelection() {
        String includeList = null;
        String excludeList = null;
        // -1 is kept unless a select-all send happens in store mode, in which case the store id
        // goes out with it.
        long customerStoreId = -1;
        boolean selectAll = false;
        if (selectAllCheckBox.isChecked()) {
            // Select-all with a server total of 0 only shows a toast and stops, so nothing is
            // passed on.
            if (totalCount == 0) {
                ToastUtils.showToast(context, "没有会员，无法群发");
                return;
            }
            selectAll = true;
            if (storeMode) {
                customerStoreId = storeId;
            }
        } else if (selectAllCheckBox.getTag() != null ? (boolean) selectAllCheckBox.getTag() : false) {
            // The select-all-with-exclusions mode sends an exclude list only when at least one
            // customer is unticked.
            selectAll = true;
            if (!excludedIds.isEmpty()) {
                excludeList = JSONArray.toJSONString(excludedIds);
            }
            if (storeMode) {
                customerStoreId = storeId;
            }
        } else {
            // With nothing ticked and no select-all, confirming does nothing at all.
            if (selectedIds == null || selectedIds.isEmpty()) {
                return;
            } else {

                int selectCount = selectedIds.size();
                LogUtils.d(TAG, "selectCount " + selectCount + " mCustomerCount: " + totalCount);
                // The second test alone decides this, so any selection under 64 goes out as an
                // include list, e.g. 10 ticked of 100.
                if ((double) selectCount / totalCount < 0.33 && selectCount < 64 || selectCount < 64) {
                    includeList = JSONArray.toJSONString(selectedIds);
                    LogUtils.d(TAG, "selectCount 1/3 " + includeList);
                } else if (((double) selectCount / totalCount) >= 0.67 && (totalCount == customerList.size())) {
                    for (int i = 0, count = customerList.size(); i < count; i++) {
                        CustomerBean bean = customerList.get(i);
                        if (!selectedIds.contains(bean.getId())) {
                            excludedIds.add(bean.getId());
                        }
                    }
                    selectAll = true;

                    // excludedIds is not cleared first, so ids it already held are sent along with
                    // the unticked loaded rows.
                    excludeList = JSONArray.toJSONString(excludedIds);
                    if (storeMode) {
                        customerStoreId = storeId;
                    }
                    LogUtils.d(TAG, "selectCount 2/3 " + excludeList);
                } else {
                    includeList = JSONArray.toJSONString(selectedIds);
                    LogUtils.d(TAG, "other " + excludeList);
                }
            }
        }

        LogUtils.d(TAG, "customerIdList: " + includeList
                + " excludeIdList: " + excludeList
                + " selectAll: " + (selectAll ? 1 : 0)
                + " storeId: " + customerStoreId);
        // The selectAll flag is packed into a short as 1 or 0, next to the include list, exclude
        // list and store id.
        BatchMsgInfo batchMsg = new BatchMsgInfo(includeList, excludeList, (short) (selectAll ? 1 : 0), customerStoreId);
        // The batch target is put on the host activity's Intent, not given to the new fragment
        // directly, before the fragment is switched.
        activity.getIntent().putExtra("group_batch_message",
                batchMsg);
        switchFragment(new SelectContentFragment());

    }


    /**
     * Called after the select-all box has taken its new state; it copies that state into the tag
     * and rebuilds the selection from the loaded rows.
     */
    private void toggleSelectAll() {
        boolean isChecked = selectAllCheckBox.isChecked();
        // The tag keeps the last explicit select-all choice; row unticks later clear the box but
        // leave this tag set.
        selectAllCheckBox.setTag(isChecked);

        customerAdapter.notifyDataSetChanged();
        // The tag is saved and the rows redrawn even with no rows loaded, so a later page still
        // honours the choice in onDataLoaded.
        if (customerList == null || customerList.isEmpty()) {
            return;
        }

        // Selecting all covers only the rows loaded now; later pages are added in onDataLoaded as
        // they arrive.
        if (isChecked) {
            for (CustomerBean customer : customerList) {
                selectedIds.add(customer.getId());
            }
            excludedIds.clear();
        } else {
            // Deselecting all marks every loaded id as excluded, but with the tag now false these
            // exclusions do not reach the label or the send.
            for (CustomerBean customer : customerList) {
                excludedIds.add(customer.getId());
            }
            selectedIds.clear();
        }
        updateConfirmText();
    }

    /**
     * Puts a count after the base label: the server total under select-all, total minus exclusions
     * in tag mode, otherwise the number of ticked ids.
     */
    private void updateConfirmText() {
        StringBuilder sb = new StringBuilder("确定");
        // E.g. a total of 120 shows 120 here; in tag mode with 3 unticked, the branch below shows
        // 117.
        if (selectAllCheckBox.isChecked()) {
            if (totalCount > 0) {
                sb.append("(").append(totalCount).append(")");
            }
        } else if (selectAllCheckBox.getTag() != null ? (boolean) selectAllCheckBox.getTag() : false) {

            //当全选的时候，界面上显示的数量就等于总数量减去取消选中的数量
            sb.append("(").append(totalCount - excludedIds.size()).append(")");
        } else if (!selectedIds.isEmpty()) {
            // Without select-all and with nothing ticked, the label stays at the bare base text.
            sb.append("(").append(selectedIds.size()).append(")");
        }

        confirmButton.setText(sb.toString());
    }

    /**
     * Requests one page for the store tab and sends the current pageIndex with it in the bundle,
     * which comes back as the reply's page index.
     */
    private void requestStoreCustomers() {

        // The filter is built once and then reused for every later page and refresh.
        if (TextUtils.isEmpty(filterJson)) {
            JSONObject filterJsonObject = new JSONObject();
            filterJsonObject.put("allStore", "1");
            filterJsonObject.put("isfilter", true);
            filterJson = filterJsonObject.toJSONString();
        }

        // Pages are 18 rows: pageIndex 2 sends index "36" with length "18".
        int currentStartIndex = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("index", Integer.toString(currentStartIndex));
        params.put("length", String.valueOf(18));
        params.put("filter", filterJson);

        Bundle data = new Bundle();
        data.putInt("data", pageIndex);
        sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE, data);

    }

    /**
     * Loads the sales list, used in store mode when the store tab is disabled; storeId and a
     * status of 1 travel with the request.
     */
    private void requestSalesCustomers() {
        int currentStartIndex = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        JSONObject requestFilterObject = new JSONObject();

        params.put("storeId", String.valueOf(storeId));
        params.put("token", app.getToken());
        params.put("index", Integer.toString(currentStartIndex));
        params.put("length", String.valueOf(18));
        // The status value is sent both as a parameter and in the bundle that comes back with the
        // response event.
        params.put("status", String.valueOf(1));

        requestFilterObject.put("isfilter", true);
        params.put("filter", requestFilterObject.toJSONString());

        Bundle data = new Bundle();
        data.putInt("data", pageIndex);
        data.putString("status", String.valueOf(1));
        sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_SALES, data);
    }

    /**
     * Loads the bound-customer list used when storeMode is false; its replies arrive as
     * GET_CUSTOMER_LIST_BY_FILTER_OF_SALES.
     */
    private void requestBoundCustomers() {
        int currentStartIndex = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        JSONObject requestFilterObject = new JSONObject();

        params.put("storeId", String.valueOf(storeId));
        params.put("token", app.getToken());
        params.put("index", Integer.toString(currentStartIndex));
        params.put("length", String.valueOf(18));

        // A fresh filter object is built on every call, unlike the cached filterJson of the store
        // request.
        requestFilterObject.put("allStore", "0");
        requestFilterObject.put("isBind", "是");
        requestFilterObject.put("isfilter", true);
        params.put("filter", requestFilterObject.toJSONString());

        Bundle data = new Bundle();
        data.putInt("data", pageIndex);
        sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES, data);
    }


    /**
     * Both tab ids lead here, so a tap on either tab flips storeMode; a switch clears the
     * selection, so a dialog asks first when something is chosen.
     */
    private void onTabSwitchRequested() {

        boolean isChecked = selectAllCheckBox.isChecked();
        boolean isSelectAll = selectAllCheckBox.getTag() != null ? (boolean) selectAllCheckBox.getTag() : false;

        // Switches at once when nothing is ticked and the box and tag are not both true; otherwise
        // it asks first.
        if (selectedIds.isEmpty() && (!isChecked || !isSelectAll)) {//没有选中并且非全选
            applyTabSwitch();
        } else {
            // The dialog is built once and reused; only its positive button runs applyTabSwitch,
            // so cancelling keeps the selection.
            if (confirmDialog == null) {
                confirmDialog = new MaterialDialog.Builder(context).title(R.string.confirm_switch_select)
                        .content(R.string.confirm_switch_select_hint).positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm).negativeColorRes(R.color.dominant_color).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                applyTabSwitch();
                            }
                        })
                        .build();
            }
            confirmDialog.show();
        }
    }

    /**
     * Clears both id sets, the box and its tag before flipping modes, since ids from one list mean
     * nothing in the other.
     */
    private void applyTabSwitch() {
        selectedIds.clear();
        excludedIds.clear();
        selectAllCheckBox.setChecked(false);
        selectAllCheckBox.setTag(false);
        updateConfirmText();

        // Each branch swaps which tab is selected and drawn in front, then reloads from page 0 so
        // onDataLoaded clears the old rows.
        if (storeMode) {
            storeMode = !storeMode;
            storeTab.setSelected(false);
            salesTab.setSelected(true);
            salesTab.bringToFront();
            salesTab.invalidate();
            storeTab.setOnClickListener(this);
            storeTab.invalidate();
            pageIndex = 0;
            requestBoundCustomers();
        } else {
            storeMode = !storeMode;
            salesTab.setSelected(false);
            storeTab.setSelected(true);
            storeTab.bringToFront();
            storeTab.invalidate();
            salesTab.setOnClickListener(this);
            salesTab.invalidate();
            pageIndex = 0;
            // Going back to store mode uses the same store-or-sales choice as the first load in
            // setupViews.
            if (storeTabEnabled) {
                requestStoreCustomers();
            } else {
                requestSalesCustomers();
            }
        }
    }

}
