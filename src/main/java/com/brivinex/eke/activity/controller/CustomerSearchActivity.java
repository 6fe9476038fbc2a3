/*
 * Searches customers by keyword page by page and, depending on the "data_type" extra, either opens
 * a customer, returns one or more selected customers to the caller, or starts a batch message.
 * initView reads the intent mode and builds the row adapter. initListener needs that adapter and
 * the views that initData looks up, so both must run first. startSearch resets to the first page
 * and calls requestCustomers, which picks one of three list actions. The reply comes back through
 * onReceiveHttpResponseEvent, is parsed, and is posted to SearchResultHandler, which fills or
 * extends the list on the handler's thread. The adapter, toggleCustomer, refreshConfirmButton and
 * onClick all share selectedCustomers and fixedCustomers, both keyed by customer id.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.CustomerBeanWithTag;
import com.brivinex.eke.activity.model.vo.SerializableLongSparseArray;
import com.brivinex.eke.activity.view.fragment.group.SelectContentFragment;
import com.fennonix.lib.manager.activity.BaseHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerSearchActivity extends BaseHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {
    private ImageView backImageView;
    private ImageView searchImageView;
    private EditText searchEditText;
    private RefreshNestedListViewLayout refreshLayout;
    private TextView resultTextView;
    private TextView okTextView;
    /**
     * Set on every edit in onTextChanged, not only on submit, so a later auto-load page uses
     * whatever text is in the box at that moment.
     */
    private String keyword;
    private LinearLayout footerContainer;
    /**
     * Zero-based page number, with 18 rows per page. Page 0 is the only one that shows the result
     * count and clears the list and the selection.
     */
    private int pageIndex = 0;
    private f<CustomerBean> customerAdapter;
    private List<CustomerBean> customers;
    private int avatarWidth;
    private SearchResultHandler handler;
    private MaterialDialog loadingDialog;
    /**
     * Set in initListener from CommonUtils.isStoreManager. When true, requestCustomers uses the
     * store-wide branches; when false, it uses the sales branches.
     */
    private boolean filterEnabled = false;

    private static final int MESSAGE_LOAD_RESULT = 1;

    /**
     * Mode taken from the "data_type" extra. Modes 0 and 1004 use the plain row layout, every
     * other mode uses selectable rows, and 1000 also reads tagName. onClick, refreshConfirmButton
     * and showResultCount each branch on this value.
     */
    private int dataType = 0;
    /**
     * Defaults to 0 when the extra is absent. A value of 1 means single choice: a radio button is
     * shown, and toggleCustomer drops the earlier pick.
     */
    private int limitCount;
    /**
     * Keyed by customer id. It is cleared whenever page 0 returns rows, so a new search starts
     * with an empty selection.
     */
    private SerializableLongSparseArray<CustomerBean> selectedCustomers;
    /**
     * Rows whose id is in here are drawn checked and cannot be unchecked. The map comes from the
     * "fixed_id" extra, and in mode 1000 it also gains every tagged customer in each reply.
     */
    private SerializableLongSparseArray<CustomerBean> fixedCustomers;
    private int itemLayoutId;
    /**
     * Stays 0 in modes 0 and 1004, which makes the adapter skip the selection widget altogether.
     */
    private int selectViewId;
    private int memberType;
    private String tagName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_search;
    }

    @Override
    protected void initView() {
        // Each extra is read only when present, so a missing one leaves the field at its default
        // of 0 or null.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("data_type")) {
            dataType = intent.getIntExtra("data_type", 0);
            if (dataType == 1000) {
                // Used only in mode 1000, where requestCustomers sends it as the "tagName"
                // parameter.
                tagName = intent.getExtras().getString("tagName");
            }
        }
        if (intent != null && intent.hasExtra("limit_count")) {
            limitCount = intent.getIntExtra("limit_count", 0);
        }
        if (intent != null && intent.hasExtra("fixed_id")) {
            fixedCustomers = (SerializableLongSparseArray<CustomerBean>) intent.getSerializableExtra("fixed_id");
        }
        if (intent != null && intent.hasExtra("member_type")) {
            memberType = intent.getIntExtra("member_type", 0);
        }

        // Guarantees a non-null map, so the adapter and the response parser can call get and put
        // without null checks.
        if (fixedCustomers == null) {
            fixedCustomers = new SerializableLongSparseArray<CustomerBean>();
        }
        selectedCustomers = new SerializableLongSparseArray<CustomerBean>();

        handler = new SearchResultHandler(this);
        avatarWidth = CommonUtils.dimenPixels(mContext, R.dimen.avatar_l_width);

        // Example: mode 1004 gets R.layout.item_customer with selectViewId left at 0, while mode
        // 1003 with limitCount 1 gets the select layout with the radio button.
        if (dataType == 0 || dataType == 1004) {
            itemLayoutId = R.layout.item_customer;
        } else {
            itemLayoutId = R.layout.item_customer_select;
            if (limitCount == 1) {
                selectViewId = R.id.radio_button;
            } else {
                selectViewId = R.id.check_box;
            }
        }

        customers = new ArrayList<>();
        customerAdapter = new f<CustomerBean>(mContext, itemLayoutId, customers) {
            @Override
            protected void a(final int position, c holder, CustomerBean bean) {
                if (bean != null) {
                    CommonUtils.bindCustomerItem(mApp, holder, bean, mImageLoader, avatarWidth);
                    if (selectViewId != 0) {
                        final CompoundButton checkBox = (CompoundButton) holder.a(selectViewId);
                        // Fixed ids are checked first, so a fixed customer shows as checked even
                        // when it is absent from selectedCustomers.
                        if (fixedCustomers.get(bean.getId()) != null) {
                            checkBox.setChecked(true);
                        } else {
                            if (selectedCustomers.get(bean.getId()) != null) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                        checkBox.setVisibility(View.VISIBLE);

                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looks the item up again by the captured position when the click
                                // happens, rather than using the bean passed to the bind call.
                                CustomerBean bean = getItem(position);
                                // A CompoundButton toggles itself before its click listener runs,
                                // so this line re-checks a fixed row and keeps it locked on.
                                if (fixedCustomers != null && fixedCustomers.get(bean.getId()) != null) {
                                    checkBox.setChecked(true);
                                } else {
                                    // With a limit of 0 or 1, the click goes through
                                    // toggleCustomer so that the map, the redraw and the footer
                                    // all stay in step.
                                    if (limitCount <= 1) {
                                        toggleCustomer(bean);
                                    } else {
                                        checkBox.setChecked(!checkBox.isChecked());
                                    }
                                }
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    protected void initData() {
        // Only looks views up. initListener depends on these references being set.
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        searchImageView = (ImageView) findViewById(R.id.search_image_view);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);

        resultTextView = (TextView) findViewById(R.id.result_text_view);
        okTextView = (TextView) findViewById(R.id.ok_text_view);
        footerContainer = (LinearLayout) findViewById(R.id.footer_container);

    }

    @Override
    protected void initListener() {
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
        // Hidden until the box holds text; onTextChanged shows it again for any non-empty keyword.
        searchImageView.setVisibility(View.INVISIBLE);
        searchImageView.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done or an Enter key-down all start a search. Returning false leaves the
                // event unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    startSearch();
                }
                return false;
            }
        });
        searchEditText.setHint(R.string.customer_search_hint);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = s.toString();
                if (keyword.length() > 0) {
                    searchImageView.setVisibility(View.VISIBLE);
                } else {
                    searchImageView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        filterEnabled = CommonUtils.isStoreManager(mContext);

        // Pull-to-refresh is turned off, so new searches start only from startSearch, and paging
        // happens only through auto-load.
        refreshLayout.setRefreshUsable(false);
        refreshLayout.setAdapter(customerAdapter);
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Example: after the first page, pageIndex becomes 1 and requestCustomers asks for
                // index 18 with length 18.
                pageIndex++;
                requestCustomers();
            }
        });
        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerBean customerBean = customerAdapter.getItem(position);
                if (customerBean != null) {
                    // In mode 1004, tapping a row returns that customer at once under "data" and
                    // closes the screen. In every other mode the tap opens the detail screen for
                    // that id.
                    if (dataType == 1004) {
                        Intent intent = new Intent();
                        intent.putExtra("data", customerBean);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        long customerId = customerBean.getId();
                        Intent targetIntent = new Intent(mContext, CustomerDetailActivity.class);
                        targetIntent.putExtra("customer_id", customerId);
                        startActivity(targetIntent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                // Back closes with RESULT_CANCELED and no data, whatever was selected.
                hidenSoftInput();
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.search_image_view:
                startSearch();
                break;
            case R.id.ok_text_view:
                hidenSoftInput();
                // Mode 1005 stays open and hands the selection on to SaleClientsActivity as a
                // batch message.
                if (dataType == 1005) {
                    if (selectedCustomers.size() > 0) {
                        List<Long> customerIds = getSelectedCustomerId();
                        // The list can be empty while the map is not, because null entries are
                        // skipped. In that case the selection and the footer are simply reset.
                        if (customerIds.isEmpty()) {
                            selectedCustomers.clear();
                            refreshConfirmButton();
                            return;
                        }
                        int length = customerIds.size();
                        StringBuilder idBuilder = new StringBuilder();
                        idBuilder.append("[");
                        int count = 0;
                        for (Long customerId : customerIds) {
                            // The last id closes the bracket and every other id is followed by a
                            // comma. Example: ids 5 and 9 give "[5,9]", and a single id 7 gives
                            // "[7]".
                            if (count == length - 1) {
                                idBuilder.append(customerId).append("]");
                            } else {
                                idBuilder.append(customerId).append(",");
                            }
                            count++;
                        }
                        BatchMsgInfo batchMsgInfo = new BatchMsgInfo(idBuilder.toString(), null, (short) 0, -1L);
                        Intent targetIntent = new Intent(mContext, SaleClientsActivity.class);
                        targetIntent.putExtra("group_batch_message", batchMsgInfo);
                        targetIntent.putExtra("name", SelectContentFragment.class.getSimpleName());
                        startActivity(targetIntent);
                    } else {
                        selectedCustomers.clear();
                        refreshConfirmButton();
                    }
                } else if (dataType == 1004) {
                    // Returns the first selected customer in a Bundle under "data". If that entry
                    // is null, the selection is reset instead of finishing.
                    if (selectedCustomers.size() > 0) {
                        CustomerBean selectedCustomer = getSelectedCustomer();
                        if (selectedCustomer != null) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", selectedCustomer);
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            selectedCustomers.clear();
                            refreshConfirmButton();
                        }
                    } else {
                        selectedCustomers.clear();
                        refreshConfirmButton();
                    }
                } else if (dataType == 1001 || dataType == 1000) {
                    // Returns every non-null selected bean as one Serializable list under "data".
                    List<CustomerBean> customerBeans = getSelectedCustomerBean();
                    Intent intent = new Intent();
                    intent.putExtra("data", (Serializable) customerBeans);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (dataType == 1003 || dataType == 1002) {
                    // Returns a single customer, which is null when nothing is selected.
                    CustomerBean customerBean = getSelectedCustomer();
                    Intent intent = new Intent();
                    intent.putExtra("data", customerBean);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * A customer already in the map is removed. Otherwise it is added, and with limitCount 1 the
     * map is cleared first so it keeps one entry. Calling notifyDataSetChanged redraws every row,
     * so the radio button of the earlier pick turns off.
     */
    private void toggleCustomer(CustomerBean customer) {
        if (selectedCustomers.get(customer.getId()) != null) {
            selectedCustomers.remove(customer.getId());
        } else {
            if (limitCount == 1) {
                selectedCustomers.clear();
            }
            selectedCustomers.put(customer.getId(), customer);
        }
        customerAdapter.notifyDataSetChanged();
        refreshConfirmButton();
    }

    /**
     * Only modes 1005, 1000–1003 show the footer; other modes leave it as it is. The click
     * listener is attached only while something is selected. Example: three picks in mode 1005
     * give the label "确定(3)" in the dominant color.
     */
    private void refreshConfirmButton() {
        if (dataType == 1005) {
            footerContainer.setVisibility(View.VISIBLE);
            if (selectedCustomers.size() > 0) {
                okTextView.setText("确定(" + selectedCustomers.size() + ")");
                okTextView.setTextColor(getResources().getColor(R.color.dominant_color));
                okTextView.setOnClickListener(this);
            } else {
                okTextView.setText("确定(0)");
                okTextView.setTextColor(getResources().getColor(R.color.grey_text));
                okTextView.setClickable(false);
            }
        } else if (dataType == 1003 || dataType == 1002) {
            footerContainer.setVisibility(View.VISIBLE);
            okTextView.setText("确定");
            if (selectedCustomers.size() > 0) {
                okTextView.setTextColor(getResources().getColor(R.color.dominant_color));
                okTextView.setOnClickListener(this);
            } else {
                okTextView.setTextColor(getResources().getColor(R.color.grey_text));
                okTextView.setClickable(false);
            }
        } else if (dataType == 1001 || dataType == 1000) {
            footerContainer.setVisibility(View.VISIBLE);
            if (selectedCustomers.size() > 0) {
                okTextView.setText("确定(" + selectedCustomers.size() + ")");
                okTextView.setTextColor(getResources().getColor(R.color.dominant_color));
                okTextView.setOnClickListener(this);
            } else {
                okTextView.setText("确定");
                okTextView.setTextColor(getResources().getColor(R.color.grey_text));
                okTextView.setClickable(false);
            }
        }
    }

    private void showResultCount(int count) {
        // Tag and multi-select modes (1000 and 1001) never show a count; every other mode shows
        // the server's total from the "count" field.
        if (dataType == 1000 || dataType == 1001) {
            return;
        }
        if (count != 0) {
            resultTextView.setText("搜索结果(" + count + ")");
        } else {
            resultTextView.setText("搜索结果(0)");
        }
    }

    /**
     * Runs on the thread that created it in initView, so list and view updates happen there rather
     * than on the thread that posted the event. The weak reference means a pending message does
     * not keep a closed activity alive, and a message is dropped once the activity or its layout
     * is gone.
     */
    private static class SearchResultHandler extends Handler {
        protected WeakReference<CustomerSearchActivity> activityRef;

        public SearchResultHandler(CustomerSearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomerSearchActivity activity = activityRef.get();
            if (activity != null && activity.refreshLayout != null) {
                switch (msg.what) {
                    case MESSAGE_LOAD_RESULT:
                        boolean noMoreData = false;
                        // Only the first page carries the total shown in the result count.
                        if (activity.pageIndex == 0) {
                            activity.showResultCount(msg.arg2);
                        }
                        @SuppressWarnings("unchecked")
                        List<CustomerBean> result = (List<CustomerBean>) msg.obj;
                        if (result != null && result.size() > 0) {
                            // Replacing the first page also clears the selection, because picks
                            // from an earlier search may not be in the new list.
                            if (activity.pageIndex == 0) {
                                activity.customers.clear();
                                activity.selectedCustomers.clear();
                                activity.refreshConfirmButton();
                            }
                            activity.customers.addAll(result);
                            activity.customerAdapter.notifyDataSetChanged();
                            // The auto-load listener advances pageIndex before requesting the
                            // next page.
                            // arg1 is 1 when the response reported "all", so noMoreData is true
                            // only while more rows remain. That value is passed straight to
                            // setAutoLoadUsable.
                            noMoreData = msg.arg1 == 0;
                        } else if (activity.pageIndex == 0) {
                            // An empty first page empties the list. An empty later page leaves the
                            // list alone, and noMoreData stays false in both cases.
                            activity.customers.clear();
                            activity.customerAdapter.notifyDataSetChanged();
                        }

                        activity.refreshLayout.setAutoLoadUsable(noMoreData);
                        if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(noMoreData);
                        } else {
                            activity.refreshLayout.a(noMoreData);
                        }
                        break;
                }
            }
        }
    }

    /**
     * POSTING delivers the event on the thread that posted it, which is why the UI work is passed
     * on to the handler.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        // The base class handles the event first, and true from it ends processing here.
        if (super.onReceiveHttpResponseEvent(eventMessage)) {
            return true;
        }

        // Only the four customer-list actions are processed here; every other event is also
        // reported as handled.
        if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_SALES.equals(eventMessage.actionEnum)
                || CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE.equals(eventMessage.actionEnum)
                || CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES.equals(eventMessage.actionEnum)
                || CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_AND_TAG_OF_SALES.equals(eventMessage.actionEnum)) {
            if (loadingDialog != null) {
                // Nulling the dialog makes the next startSearch build a new one.
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // A message is sent even on failure, with a null obj and both args at 0. The handler
            // then treats that as an empty page, so the loading state still ends.
            Message message = handler.obtainMessage(MESSAGE_LOAD_RESULT);
            if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject result = JSONObject.parseObject((String) eventMessage.obj);

                List<CustomerBean> customers = new ArrayList<>();
                if (dataType == 1000) {
                    // In tag mode, customers who already carry the tag go into fixedCustomers, so
                    // their rows render checked and locked.
                    List<CustomerBeanWithTag> customerBeanWithTag = JSONArray.parseArray(result.getString("list"), CustomerBeanWithTag.class);
                    if (customerBeanWithTag != null && customerBeanWithTag.size() > 0) {
                        for (int i = 0; i < customerBeanWithTag.size(); i++) {
                            CustomerBeanWithTag beanWithTag = customerBeanWithTag.get(i);
                            if (beanWithTag.isHasThisTag()) {
                                fixedCustomers.put(beanWithTag.getId(), beanWithTag);
                            }
                            customers.add(beanWithTag);
                        }
                    }
                } else {
                    // A null list here is treated as an empty page by the handler, which checks
                    // for null.
                    customers = JSONArray.parseArray(result.getString("list"), CustomerBean.class);
                }

                message.obj = customers;
                message.arg1 = result.getBoolean("all") ? 1 : 0;
                message.arg2 = result.getIntValue("count");
            } else {
                CommonUtils.showHttpResponseToast(mContext, eventMessage);
            }
            handler.sendMessage(message);
            return true;
        }

        return true;
    }

    /**
     * Collects the ids of non-null selected entries in index order of the sparse array.
     */
    public List<Long> getSelectedCustomerId() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < selectedCustomers.size(); ++i) {
            long key = selectedCustomers.keyAt(i);
            CustomerBean bean = selectedCustomers.get(key);
            if (bean != null) {
                ids.add(bean.getId());
            }
        }
        return ids;
    }

    public List<CustomerBean> getSelectedCustomerBean() {
        List<CustomerBean> beans = new ArrayList<>();
        for (int i = 0; i < selectedCustomers.size(); ++i) {
            long key = selectedCustomers.keyAt(i);
            CustomerBean bean = selectedCustomers.get(key);
            if (bean != null) {
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Takes the entry at index 0, or returns null when nothing is selected.
     */
    public CustomerBean getSelectedCustomer() {
        CustomerBean bean = null;
        if (selectedCustomers.size() >= 1) {
            long key = selectedCustomers.keyAt(0);
            bean = selectedCustomers.get(key);
        }
        return bean;
    }

    private void startSearch() {
        // An empty or null keyword does nothing: no dialog and no request.
        if (!TextUtils.isEmpty(keyword)) {
            hidenSoftInput();
            if (loadingDialog == null) {
                loadingDialog = new MaterialDialog.Builder(mContext)
                        .content(R.string.app_loading)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .build();
            }
            loadingDialog.show();
            // Resetting to page 0 makes the handler replace the list and clear the selection
            // instead of appending.
            pageIndex = 0;
            requestCustomers();
        }
    }

    private void requestCustomers() {
        // Offset in rows: page 2 sends index 36 and length 18.
        int startOrder = pageIndex * 18;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", mApp.getToken());
        paramMap.put("index", Integer.toString(startOrder));
        paramMap.put("length", String.valueOf(18));

        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put("keywords", keyword);
        // For store managers, memberType 1 queries all stores and memberType 2 queries sales with
        // the isBind flag; any other value queries all stores. Without manager rights, mode 1000
        // uses the tag action with tagName, and every other mode uses sales. The store-wide branch
        // without a member type and the non-tag sales branch both leave out isfilter in mode 1004.
        if (filterEnabled) {
            if (memberType == 1) {
                object.put("allStore", "1");
                object.put("isfilter", true);
                paramMap.put("filter", object.toJSONString());
                sendHttpRequest(paramMap, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE);
            } else if (memberType == 2) {
                object.put("allStore", "0");
                object.put("isBind", "是");
                object.put("isfilter", true);
                paramMap.put("filter", object.toJSONString());
                sendHttpRequest(paramMap, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES);
            } else {
                object.put("allStore", "1");
                if (dataType != 1004) {
                    object.put("isfilter", true);
                }
                paramMap.put("filter", object.toJSONString());
                sendHttpRequest(paramMap, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE);
            }
        } else {
            if (dataType == 1000) {
                object.put("allStore", "0");
                object.put("isfilter", true);
                paramMap.put("filter", object.toJSONString());
                paramMap.put("tagName", tagName);
                sendHttpRequest(paramMap, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_AND_TAG_OF_SALES);
            } else {
                object.put("allStore", "0");
                if (dataType != 1004) {
                    object.put("isfilter", true);
                }
                paramMap.put("filter", object.toJSONString());
                sendHttpRequest(paramMap, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES);
            }
        }
    }

}
