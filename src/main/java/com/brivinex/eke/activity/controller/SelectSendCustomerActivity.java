/*
 * Lets the user pick customers from a paged server list and then either sends shareData as a chat
 * message to one chosen customer or returns the chosen customers to the caller, depending on the
 * "type" extra. parseIntent reads the type and any passed-in selections before setupViews builds
 * the list adapter and requests the first page. Each page response arrives in
 * onReceiveHttpResponseEvent and is posted to ListHandler, which appends the rows to customers and
 * advances pageIndex. Selection state is kept in three id-keyed arrays shared by the row binding,
 * the click handlers and the result builders. Sending goes through sendMessage, whose SEND_MSG
 * response stores the returned chat log and finishes with a result code.
 */
package com.brivinex.eke.activity.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.brivinex.eke.activity.http.MessageHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerBeanWithTag;
import com.brivinex.eke.activity.model.vo.SerializableLongSparseArray;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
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

/**
 * 选择分享和群发时的客户列表
 */
@SuppressLint("UseSparseArrays")
public class SelectSendCustomerActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    /**
     * The only msg.what value ListHandler acts on; it carries one page of customers in obj and the
     * "all" flag in arg1.
     */
    private static final int MSG_LOAD_CUSTOMERS = 1;

    private RelativeLayout labelBar;
    private LinearLayout searchLayout;
    private RefreshNestedListViewLayout refreshLayout;

    /**
     * Chosen by the "type" extra: 1002 and 1003 select one customer and send it a message, 1000
     * and 1001 return the selected list to the caller, and 1000 also loads by tagName.
     */
    private int type = 0;
    private MaterialDialog loadingDialog;
    private String tagName;
    /**
     * Avatar size in pixels, computed once in setupViews and passed to bindCustomerItem for every
     * row.
     */
    private int avatarWidth;
    private f<CustomerBean> adapter;
    /**
     * Backing list handed to the adapter, so ListHandler changes it in place and then notifies the
     * adapter; it is cleared only when page 0 arrives.
     */
    private List<CustomerBean> customers;

    /**
     * Customers shown checked that the user cannot uncheck, filled from the "fixed_id" extra and,
     * for type 1000, from loaded rows that already carry the tag.
     */
    private SerializableLongSparseArray<CustomerBean> fixedCustomers = new SerializableLongSparseArray<>();
    /**
     * Filled from the "selected_id" extra; getSelectedCustomers appends every entry after the
     * checked ones.
     */
    private SerializableLongSparseArray<CustomerBean> preselectedCustomers = new SerializableLongSparseArray<>();
    /**
     * The user's own toggled choices; with limitCount 1 toggleSelection keeps it at one entry at
     * most.
     */
    private SerializableLongSparseArray<CustomerBean> checkedCustomers = new SerializableLongSparseArray<>();

    private ListHandler handler;
    /**
     * Toast strings for the send outcome; parseIntent replaces them when the caller passes
     * resource ids.
     */
    private int successTipResId = R.string.share_completed;
    private int failureTipResId = R.string.share_fail;

    /**
     * Pages loaded so far; loadCustomers multiplies it by 18 to get the request offset, and
     * ListHandler increments it only when a page has rows.
     */
    private int pageIndex;
    /**
     * Set from CommonUtils.isStoreManager; for types other than 1000 and 1003 it selects the
     * store-wide list request instead of the sales one.
     */
    private boolean allStore;
    /**
     * 1 for types 1002 and 1003 and 0 otherwise; a value of 1 makes toggleSelection drop the
     * previous choice before adding a new one.
     */
    private int limitCount;
    /**
     * Sales id written into the local chat record that sendMessage saves.
     */
    private long salesId;

    /**
     * Serialized to JSON as the message content; it must hold an integer "type" key because
     * sendMessage unboxes that value into an int.
     */
    private Map<String,Object> shareData;

    /**
     * Id of the selector view in each row: a radio button in single-select mode, a check box
     * otherwise.
     */
    private int checkViewId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_select;
    }

    @Override
    protected void parseIntent() {
        Intent intent = getIntent();
        // Without a "type" extra the screen finishes, since every later branch depends on it.
        if (intent != null && intent.hasExtra("type")) {
            type = intent.getExtras().getInt("type");
            if(type == 1000) {
                tagName = intent.getExtras().getString("tagName");
            }
            // Each extra replaces the empty default array, so an absent extra leaves that
            // selection empty.
            if(intent.hasExtra("fixed_id")){
                //已选择且不允许取消的客户
                fixedCustomers = (SerializableLongSparseArray<CustomerBean>) intent.getExtras().getSerializable("fixed_id");
            }
            if(intent.hasExtra("selected_id")){
                //已选择且允许取消的客户
                preselectedCustomers = (SerializableLongSparseArray<CustomerBean>) intent.getSerializableExtra("selected_id");
            }
            if(intent.hasExtra("share_data")){
                shareData = (Map<String, Object>) intent.getSerializableExtra("share_data");
            }
            if (intent.hasExtra("success_tip_resid")) {
                successTipResId = intent.getIntExtra("success_tip_resid", R.string.share_completed);
            }
            if (intent.hasExtra("failure_tip_resid")) {
                failureTipResId = intent.getIntExtra("failure_tip_resid", R.string.share_fail);
            }
            // Resets the "send_to_customer" preference to 0 on each entry; a successful send later
            // writes the sent content type there.
            PreferenceUtils.putInt(mContext,"send_to_customer",0);
        } else {
            finish();
        }
    }

    @Override
    protected void findViews() {
        labelBar = (RelativeLayout) findViewById(R.id.label_bar);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
    }

    @Override
    protected void setupViews() {
        salesId = mApp.getSalesId();

        handler = new ListHandler(this);
        // limitCount and checkViewId must be set before the adapter exists because its row binding
        // and click listener read them.
        if (type == 1003 || type == 1002) {
            limitCount = 1;
            checkViewId = R.id.radio_button;
        } else {
            limitCount = 0;
            checkViewId = R.id.check_box;
        }
        avatarWidth = CommonUtils.dimenPixels(mContext, R.dimen.avatar_m_width);
        allStore = CommonUtils.isStoreManager(mContext);
        customers = new ArrayList<>();
        adapter = new f<CustomerBean>(mContext, R.layout.item_customer_select, customers) {

            @Override
            protected void a(final int position, c holder, final CustomerBean customer) {
                if (null != customer) {
                    CommonUtils.bindCustomerItem(mApp, holder, customer, mImageLoader, avatarWidth);
                    final CompoundButton checkBox = (CompoundButton) holder.a(checkViewId);
                    // Fixed customers are tested first, so they show checked even when absent from
                    // checkedCustomers.
                    if(fixedCustomers.get(customer.getId()) != null){
                        checkBox.setChecked(true);
                    }else if(checkedCustomers.get(customer.getId()) != null) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    checkBox.setVisibility(View.VISIBLE);
                    // A new listener is attached on every bind; position is captured here and the
                    // item is re-read through getItem when clicked.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomerBean customer = getItem(position);
                            // A CompoundButton toggles itself before its click listener runs, so a
                            // fixed row is forced back to checked and the selection is left
                            // untouched.
                            if (fixedCustomers != null
                                    && fixedCustomers.get(customer.getId()) != null) {
                                checkBox.setChecked(true);
                                return;
                            }
                            // setupViews only sets limitCount to 0 or 1, so clicks reach
                            // toggleSelection, whose notifyDataSetChanged rebinds rows from
                            // checkedCustomers.
                            if (limitCount <= 1) {
                                toggleSelection(customer);
                            } else {
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        }
                    });
                }
            }
        };

        titleTextView.setText(R.string.select_customer);
        rightImageView.setImageResource(R.drawable.ic_sure);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);

        // The label bar is shown for 1002 and hidden for 1003; for other types the layout's own
        // visibility is kept.
        if (type == 1002) {
            labelBar.setVisibility(View.VISIBLE);
            labelBar.setOnClickListener(this);
        } else if(type == 1003){
            labelBar.setVisibility(View.GONE);
        }

        // Pull-to-refresh is off; further pages come only through the auto-load listener below.
        refreshLayout.setRefreshUsable(false);
        refreshLayout.setAdapter(adapter);
        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerBean customer = adapter.getItem(position);
                if (null != customer) {
                    long customerId = customer.getId();
                    Intent intent = new Intent(mContext,
                            CustomerDetailActivity.class);
                    intent.putExtra("customer_id", customerId);
                    startActivity(intent);
                }
            }
        });
        // Auto-load requests the page at the current pageIndex, which ListHandler has already
        // advanced after the previous page.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadCustomers();
            }
        });

        searchLayout.setOnClickListener(this);

        // The first page is requested straight away with pageIndex 0.
        refreshLayout.o();
        loadCustomers();
    }

    /**
     * Removes the customer if present, otherwise adds it. Example with limitCount 1: checked {7},
     * tapping 9 clears and puts 9 giving {9}; tapping 9 again gives {}. With limitCount 0
     * additions accumulate.
     */
    private void toggleSelection(CustomerBean customer) {
        if (checkedCustomers.get(customer.getId()) != null) {
            checkedCustomers.remove(customer.getId());
        } else {
            if (limitCount == 1) {
                checkedCustomers.clear();
            }
            checkedCustomers.put(customer.getId(), customer);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a non-cancelable progress dialog, which is created once and reused until a response
     * dismisses and clears it, then posts shareData as JSON to the one customer given. fromRole 2
     * and toRole 3 are sent as fixed values.
     */
    public void sendMessage(CustomerBean customer) {
        if (null == loadingDialog) {
            loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).cancelable(false).build();
        }
        loadingDialog.show();

        String jsonStr = JSONObject.toJSONString(shareData);
        JSONObject dataJson = JSONObject.parseObject(jsonStr);
        // If shareData has no "type" key, getInteger returns null and the unboxing throws.
        int contentType = dataJson.getInteger("type");

        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("fromRole", String.valueOf(2));
        params.put("to", String.valueOf(customer.getId()));
        params.put("toRole", String.valueOf(3));
        params.put("content", jsonStr);
        params.put("contentType", String.valueOf(contentType));

        sendHttpRequest(params, MessageHttpAction.SEND_MSG);
        // The local chat record is saved as soon as the request is sent, before any response; on
        // success the server's chat log is stored with insertOrReplace.
        ChatRecordHelper.saveChatRecord(mDaoSession, jsonStr, contentType, customer, null, salesId, 0, false, System.currentTimeMillis());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.right_image_view://确定
                // Confirm button: sends or returns the selection depending on type.
                confirmSelection();
                break;
            case R.id.label_bar:
                // Opens the label group list with type 1 and the share data; its result arrives
                // under request code 12237.
                Intent intent = new Intent(mContext, CustomerLabelGroupListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putSerializable("share_data", (Serializable) shareData);
                intent.putExtras(bundle);
                startActivityForResult(intent, 12237);
                break;
            case R.id.search_layout: {
                // The search screen gets the type plus either tagName for 1000 or the limit and
                // fixed ids for the other types; its result arrives under 1053.
                intent = new Intent(mContext, CustomerSearchActivity.class);
                intent.putExtra("data_type", type);
                if(type==1000){
                    intent.putExtra("tagName",tagName);
                }else{
                    intent.putExtra("limit_count", limitCount);
                    // Fixed ids are passed only when there is at least one.
                    if(fixedCustomers!=null&&fixedCustomers.size()>0){
                        intent.putExtra("fixed_id", fixedCustomers);
                    }
                }

                startActivityForResult(intent, 1053);
            } break;
            default:
                break;
        }
    }

    /**
     * Returns the entry at index 0 of checkedCustomers, or null when nothing is checked; in
     * single-select mode that is the only entry.
     */
    public CustomerBean getSelectedCustomer() {
        CustomerBean customer = null;
        if (checkedCustomers.size() >= 1) {
            long id = checkedCustomers.keyAt(0);
            customer = checkedCustomers.get(id);
        }
        return customer;
    }

    /**
     * Builds a new list of checked customers followed by preselected ones, skipping null values.
     */
    public List<CustomerBean> getSelectedCustomers() {
        List<CustomerBean> list = new ArrayList<>();
        for (int i = 0; i < checkedCustomers.size(); i++) {
            long id = checkedCustomers.keyAt(i);
            CustomerBean customer = checkedCustomers.get(id);
            if(customer != null) {
                list.add(customer);
            }
        }

        for (int i = 0; i < preselectedCustomers.size(); i++) {
            long id = preselectedCustomers.keyAt(i);
            CustomerBean customer = preselectedCustomers.get(id);
            if(customer != null) {
                list.add(customer);
            }
        }

        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Label flow: RESULT_OK shows the success toast and passes RESULT_OK on, 1023 shows the
        // failure toast and passes 1023 on; any other code leaves this screen open.
        if (requestCode == 12237) {
            if (resultCode == RESULT_OK) {
                ToastUtils.showToast(mContext,successTipResId);
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 1023){
                ToastUtils.showToast(mContext,failureTipResId);
                setResult(1023);
                finish();
            }
        } else if (requestCode == 1053) {
            // Search flow: for 1000 and 1001 the found "data" is passed back unchanged, for 1002
            // and 1003 it is taken as one customer and sent the message.
            if (resultCode == RESULT_OK) {
                if (type == 1000 || type == 1001) {
                    Intent intentResult = new Intent();
                    intentResult.putExtra("data", data.getSerializableExtra("data"));
                    setResult(RESULT_OK, intentResult);
                    finish();
                } else if(type == 1002
                        || type == 1003) {
                    sendMessage((CustomerBean) data.getSerializableExtra("data"));
                }
            }
        }
    }

    private void confirmSelection() {
        Intent intent;
        CustomerBean customer;
        // For the send types nothing happens when no customer is checked; for the list types the
        // possibly empty list is returned and the screen closes.
        if (type == 1002
                || type == 1003) {
            customer = getSelectedCustomer();
            if (null != customer) {
                sendMessage(customer);
            }
        } else if (type == 1000 || type == 1001) {
            intent = new Intent();
            // getSelectedCustomers returns an ArrayList, which is what makes the Serializable cast
            // hold.
            intent.putExtra("data", (Serializable) getSelectedCustomers());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void loadCustomers() {
        // Page size is 18: pageIndex 2 gives index 36 and length 18.
        int index = 18 * pageIndex;
        int length = 18;

        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(length));

        JSONObject filters = new JSONObject();
        // The request depends on type: 1000 asks for the tag list with tagName, 1003 the filtered
        // sales list, and other types the store-wide list when allStore is set or the sales list
        // with status 1.
        if (type == 1000) {
            filters.put("isfilter", true);
            filters.put("isBind", "是");
            filters.put("allStore", "0");
            params.put("filter", filters.toJSONString());
            params.put("tagName", tagName);
            sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_AND_TAG_OF_SALES);
        } else if (type == 1003) {
            filters.put("allStore", "0");
            filters.put("isBind", "是");
            filters.put("isfilter", true);

            params.put("filter", filters.toJSONString());
            sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES);
        } else {
            if (allStore) {
                filters.put("isfilter", true);
                filters.put("allStore", "1");
                params.put("filter", filters.toJSONString());
                sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE);
            } else {
                filters.put("isfilter", true);
                filters.put("allStore", "0");
                filters.put("isBind", "是");
                params.put("filter", filters.toJSONString());
                params.put("status", "1");
                sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_SALES);
            }
        }
    }

    /**
     * Runs on the posting thread; the base class handles the event first, and this method returns
     * true in every case.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if ( !super.onReceiveHttpResponseEvent( event ) ) {
            if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES.equals(event.actionEnum)
                    || CustomerHttpAction.GET_CUSTOMER_LIST_BY_SALES.equals(event.actionEnum)
                    || CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE.equals(event.actionEnum)
                    || CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_AND_TAG_OF_SALES.equals(event.actionEnum)) {
                // The dialog is dismissed on list responses too, so a list reply arriving during a
                // send also closes it.
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // The message is obtained before the status is checked, so a failed page still
                // reaches ListHandler with a null list, which turns auto-load off.
                Message msg = handler.obtainMessage(MSG_LOAD_CUSTOMERS);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {

                    JSONObject object = JSONObject.parseObject((String) event.obj);
                    if (object != null) {
                        if (object.containsKey("list")) {
                            List<CustomerBean> cList = new ArrayList<>();
                            if (type == 1000) {
                                List<CustomerBeanWithTag> cbList = JSONArray.parseArray(object.getString("list"), CustomerBeanWithTag.class);
                                if(cbList !=null && cbList.size()>0){
                                    for(int i =0;i<cbList.size();i++){
                                        CustomerBeanWithTag c = cbList.get(i);
                                        // For type 1000, customers that already carry the tag go
                                        // into fixedCustomers so their rows show checked and
                                        // locked.
                                        if(c.isHasThisTag()){
                                            fixedCustomers.put(c.getId(),c);
                                        }
                                        cList.add(c);
                                    }
                                }
                            } else{
                                cList = JSONArray.parseArray(object.getString("list"),
                                        CustomerBean.class);
                            }
                            msg.obj = cList;
                        }
                        if (object.containsKey("all")) {
                            // "all" true sets arg1 to 1 and ListHandler stops auto-loading; when
                            // the key is absent arg1 stays 0 as obtained.
                            msg.arg1 = object.getBoolean("all") ? 1 : 0;
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
                // ListHandler was created in setupViews with no Looper argument, so the list
                // update runs on that thread's queue rather than inside this callback.
                handler.sendMessage(msg);
            } else if (MessageHttpAction.SEND_MSG.equals(event.actionEnum)) {

                if(null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // FAIL, NOT_ZERO, a SUCCESS with no body and any other status all end with the
                // failure toast, result code 1022 and finish.
                if(event.eventType==EventStatusEnum.FAIL.ordinal()){
                    ToastUtils.showToast(mContext,failureTipResId);
                    setResult(1022);
                    finish();
                }else if(event.eventType==EventStatusEnum.NOT_ZERO.ordinal()){
                    ToastUtils.showToast(mContext,failureTipResId);
                    setResult(1022);
                    finish();
                }else if(event.eventType==EventStatusEnum.SUCCESS.ordinal()){
                    if(null == event.obj) {
                        ToastUtils.showToast(mContext,failureTipResId);
                        setResult(1022);
                        finish();
                    } else {
                        // Success: the "chatlog" object is parsed into ChatInfo, its create time
                        // is set from its send time, and it is stored, recorded in the preference
                        // and returned under "data"; when parsing yields null the screen finishes
                        // with no result set.
                        JSONObject jsonObject = JSONObject.parseObject((String) event.obj);

                        if (jsonObject != null){
                            JSONObject obj = jsonObject.getJSONObject("chatlog");
                            ChatInfo chatInfo = JSONObject.parseObject(obj.toString(),ChatInfo.class);
                            chatInfo.setCreateTime(chatInfo.getSendTime());
                            mDaoSession.insertOrReplace(chatInfo);

                            // The preference stores the content type narrowed to a short.
                            PreferenceUtils.putInt(mContext,"send_to_customer",chatInfo.getContentType().shortValue());

                            Intent intent = new Intent();
                            intent.putExtra("data", chatInfo);
                            ToastUtils.showToast(mContext,successTipResId);
                            setResult(RESULT_OK, intent);
                        }

                        finish();
                    }
                }else{
                    ToastUtils.showToast(mContext,failureTipResId);
                    setResult(1022);
                    finish();
                }
            }
        }
        return true;
    }

    private void restorePreselected(List<CustomerBean> list) {
        if(preselectedCustomers.size()==0) return;

        for (int i = 0; i < list.size(); i++) {
            CustomerBean customer = list.get(i);
            if (preselectedCustomers.get(customer.getId()) != null) {
                checkedCustomers.put(customer.getId(), customer);
                preselectedCustomers.remove(customer.getId());
            }
        }
    }

    /**
     * Holds the activity through a weak reference so a queued message does not keep a closed
     * screen alive; messages are dropped once it is gone or its views are unbound.
     */
    private static class ListHandler extends Handler {

        protected WeakReference<SelectSendCustomerActivity> activityRef;

        public ListHandler(SelectSendCustomerActivity activity) {
            activityRef = new WeakReference<SelectSendCustomerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectSendCustomerActivity activity = activityRef.get();
            if (activity == null || activity.refreshLayout == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_CUSTOMERS:
                    List<CustomerBean> list = (List<CustomerBean>) msg.obj;
                    boolean autoRefreshUsable;
                    // A non-empty page clears the old rows only on page 0, appends, and advances
                    // pageIndex. Example: 18 rows with "all" false gives 18 customers, pageIndex 1
                    // and auto-load on, so the next request uses index 18; an empty or failed page
                    // turns auto-load off.
                    if (null != list && list.size() > 0) {
                        if (activity.pageIndex == 0) {
                            activity.customers.clear();
                        }
                        activity.customers.addAll(list);
                        activity.adapter.notifyDataSetChanged();
                        activity.pageIndex++;
                        autoRefreshUsable = msg.arg1 == 0;
                    } else {
                        autoRefreshUsable = false;
                    }
                    // The same autoRefreshUsable flag is set on the layout and then passed to one
                    // of three layout calls chosen by g() and i().
                    activity.refreshLayout.setAutoLoadUsable(autoRefreshUsable);
                    if (activity.refreshLayout.g()) {
                        activity.refreshLayout.b(autoRefreshUsable);
                    } else if (activity.refreshLayout.i()) {
                        activity.refreshLayout.c(autoRefreshUsable);
                    } else {
                        activity.refreshLayout.a(autoRefreshUsable);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
