/*
 * Shows the customers that carry one label, fetched from the server 18 at a time, and lets the
 * user open a customer, remove one with a long press, add members through a picker, or send a
 * message to everyone under the label. The "type" extra picks the mode: Customer_Send shows the
 * bottom menu, while SHARE and Group_Send hide it and show an OK button that either forwards to
 * SaleClientsActivity or posts shareData. Every request goes through sendHttpRequest, and its
 * reply comes back in onReceiveHttpResponseEvent. For the customer list, the parsed page is handed
 * to ActivityHandler in a Message, and the handler merges it into customers, advances pageIndex
 * and updates the refresh layout. The screen closes with result 1021 when membership changed or
 * the list is empty, 1023 after a send completes, and RESULT_OK after a chat log is saved.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.LabelHttpAction;
import com.brivinex.eke.activity.http.MessageHttpAction;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.view.fragment.group.SelectContentFragment;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener, and its fields are shared between the UI callbacks, the
 * HTTP response handler and ActivityHandler.
 */
public class CustomerLabelGroupActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    /**
     * Values of the "type" extra; only SHARE and Group_Send change the UI, and Customer_Send is
     * the default when no extra is given.
     */
    public static final short Customer_Send = 0;
    public static final short SHARE = 1;
    public static final short Group_Send = 2;
    private static final int defaultMode = 1;
    private RefreshNestedListViewLayout refreshLayout;
    /*------BottomMenu-------*/
    private LinearLayout bottomMenuLayout, batchSendLayout, addMemberLayout;
    /*------Refresh List-------*/
    private f<CustomerBean> customerAdapter;
    /**
     * Avatar size in pixels, computed once and passed to every item bind.
     */
    private int avatarWidth;
    /**
     * Backing list given to the adapter; the handler clears and appends pages here, and a
     * successful removal deletes matching rows.
     */
    private List<CustomerBean> customers;
    private String labelName;
    /**
     * String.hashCode of the label name widened to long; saved chat records use it as their
     * recipient so they are keyed to the label. It stays 0 when no "label_name" extra is present.
     */
    private long labelHash;
    private int labelType = Customer_Send;
    /**
     * Payload that batchSendMessage serializes to JSON; when null, the send completes at once
     * without a request.
     */
    private Map<String, Object> shareData;

    /**
     * Set once a member is removed or an add request is sent; onBackPressed then returns result
     * 1021.
     */
    private boolean dataChanged;
    /**
     * Number of pages already merged; the request offset is pageIndex * 18, and resetting it to 0
     * makes the handler replace the list rather than append.
     */
    private int pageIndex;
    /**
     * Stays 0 when the "select_item" extra is absent; 0 hides the add-member button and blocks
     * removal by long press.
     */
    private int selectItem;

    private ActivityHandler messageHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_label_for_customer;
    }

    @Override
    protected void initView() {
        // initListener reads fields set here and in initData, so it relies on both running before
        // it.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("label_name")) {
                labelName = intent.getExtras().getString("label_name");
                labelHash = labelName.hashCode();
            }
            if (intent.getExtras().containsKey("type")) {
                labelType = intent.getExtras().getInt("type");
            }
            if (intent.getExtras().containsKey("share_data")) {
                shareData = (Map<String, Object>) intent.getExtras().getSerializable("share_data");
            }
            if (intent.getExtras().containsKey("share_data")) {
                shareData = (Map<String, Object>) intent.getExtras().getSerializable("share_data");
            }
            if (intent.getExtras().containsKey("select_item")) {
                // getIntExtra's -1 fallback is never used here because the key was checked first.
                selectItem = intent.getIntExtra("select_item", -1);
            }
        }

        // The list is created before the adapter and handed to it as the same instance, so changes
        // the handler makes to customers show after notifyDataSetChanged.
        customers = new ArrayList<>();
        avatarWidth = CommonUtils.dimenPixels(mContext, R.dimen.avatar_l_width);
        customerAdapter = new f<CustomerBean>(mContext, R.layout.item_customer, customers) {
            @Override
            protected void a(int position, c viewHolder, CustomerBean item) {
                // Null rows are left unbound.
                if (item == null) return;
                CommonUtils.bindCustomerItem(mApp, viewHolder, item, mImageLoader, avatarWidth);
            }
        };
        // The handler keeps only a weak reference, so queued messages do not hold a finished
        // activity.
        messageHandler = new ActivityHandler(this);
    }

    @Override
    protected void initData() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
        bottomMenuLayout = (LinearLayout) findViewById(R.id.bottom_menu_linear_layout);
        batchSendLayout = (LinearLayout) findViewById(R.id.batch_send_linear_layout);
        addMemberLayout = (LinearLayout) findViewById(R.id.add_member_linear_layout);

    }

    @Override
    protected void initListener() {
        titleTextView.setText(labelName);
        backImageView.setOnClickListener(this);
        // Share and group-send modes replace the bottom menu with an OK button in the title bar.
        if (labelType == SHARE || labelType == Group_Send) {
            bottomMenuLayout.setVisibility(View.GONE);
            rightTextView.setText(R.string.ok);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(this);
        } else {
            if (selectItem == 0) {
                addMemberLayout.setVisibility(View.GONE);
            }
        }

        refreshLayout.setAdapter(customerAdapter);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {

            @Override
            public void a() {
                // Pull-to-refresh restarts at page 0, so the handler clears the old rows before
                // adding the new page.
                pageIndex = 0;
                loadCustomers();
            }
        });

        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {

            @Override
            public void a() {
                // Auto-load continues from the current pageIndex without resetting it.
                loadCustomers();
            }
        });

        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Opens the detail screen for the tapped customer by its id.
                if (customers != null && customers.get(position) != null) {
                    long customerId = customers.get(position).getCustomerVo().getId();
                    Intent intent = new Intent(CustomerLabelGroupActivity.this, CustomerDetailActivity.class);
                    intent.putExtra("customer_id", customerId);
                    CustomerLabelGroupActivity.this.startActivity(intent);
                }
            }
        });

        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Every branch returns true, so the long press is always consumed.
                if (selectItem == 0) {
                    ToastUtils.showToast(mContext, "不可删除" + labelName + "的成员");
                } else {
                    if (customers != null && customers.get(position) != null) {
                        final CustomerVo customerVo = customers.get(position).getCustomerVo();
                        new MaterialDialog.Builder(mContext).content(R.string.delete_customer_from_list_hint)
                                .cancelable(true).positiveColorRes(R.color.dominant_color).positiveText(R.string.ok).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        // Removal is requested only after the user confirms; the
                                        // list itself changes when the response arrives.
                                        removeCustomerFromLabel(customerVo);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .build().show();
                    }
                }
                return true;
            }
        });
        addMemberLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first page is requested right after super.onCreate; pageIndex is still 0 here, so
        // the offset is 0.
        loadCustomers();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                break;

            case R.id.right_text_view:
                // The OK button does nothing while the list is empty.
                if (customers != null && customers.size() > 0) {
                    // Group_Send hands a BatchMsgInfo and the content-fragment name to
                    // SaleClientsActivity; the other modes post shareData directly for the whole
                    // label.
                    if (Group_Send == labelType) {
                        BatchMsgInfo batchMsgInfo = new BatchMsgInfo(Group_Send, labelName);
                        Intent intent = new Intent(mContext, SaleClientsActivity.class);
                        intent.putExtra("group_batch_message", batchMsgInfo);
                        intent.putExtra("name", SelectContentFragment.class.getSimpleName());
                        startActivity(intent);
                    } else {
                        batchSendMessage(sendCallback);
                    }
                }
                break;

            case R.id.add_member_linear_layout://标签群发加入新成员
                Intent addIntent = new Intent(mContext, SelectSendCustomerActivity.class);
                // Request code 1031 is the one onActivityResult checks for picked customers.
                addIntent.putExtra("type", 1000);
                addIntent.putExtra("tagName", labelName);
                startActivityForResult(addIntent, 1031);
                break;
            case R.id.batch_send_linear_layout://选项菜单 群发
                // Opens the multi-customer chat screen titled with the label name, and only when
                // there are members.
                if (customers != null && customers.size() > 0) {
                    Intent intent = new Intent(mContext, MoreCustomerChatActivity.class);
                    Bundle b = new Bundle();
                    b.putString("customerName", labelName);
                    intent.putExtras(b);
                    startActivity(intent);
                }
                break;
        }
    }

    private void loadCustomers() {
        // Example: with pageIndex 2 the request asks for 18 customers starting at index 36.
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("name", labelName);
        params.put("length", String.valueOf(18));
        params.put("index", String.valueOf(index));
        sendHttpRequest(params, LabelHttpAction.GET_CUSTOMERS_BY_TAG);
    }

    private void addCustomersToLabel(List<Long> customerList) {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("name", labelName);
        // Customer ids are sent as a JSON array string, such as [12,34].
        params.put("json", JSONObject.toJSONString(customerList));
        sendHttpRequest(params, LabelHttpAction.ADD_CUSTOMERS_TO_LABEL);
    }


    private void removeCustomerFromLabel(CustomerVo customerVo) {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("customerId", String.valueOf(customerVo.getId()));
        params.put("tagName", labelName);
        // The removed customer travels with the request, so the response can tell which row to
        // delete.
        Bundle data = new Bundle();
        data.putSerializable("data", customerVo);
        sendHttpRequest(params, LabelHttpAction.REMOVE_CUSTOMER_LABEL, data);
    }

    //EventBus messages handler
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class gets the event first; this method dispatches only what the base class did
        // not handle, and it always reports the event as handled.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (LabelHttpAction.GET_CUSTOMERS_BY_TAG.equals(event.actionEnum)) {
                // The message is taken before the status check, so the handler also runs on
                // failure or on a reply without "customerInfoVoList"; it then gets a null list,
                // which it treats as an empty page.
                Message message = messageHandler.obtainMessage(ActivityHandler.GET_CUSTOMERS_BY_TAG);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A successful reply with no body returns before any message is sent, so the
                    // refresh layout is not updated for it.
                    if (event.obj == null) return true;
                    JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                    if (jsonObject != null && jsonObject.containsKey("customerInfoVoList")) {
                        message.obj = JSONObject.parseArray(jsonObject.getString("customerInfoVoList"), CustomerBean.class);
                        // arg1 is 1 when the server reports "all", which makes the handler turn
                        // auto-load off.
                        message.arg1 = jsonObject.getBoolean("all") ? 1 : 0;
                    }
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
                messageHandler.sendMessage(message);
            } else if (MessageHttpAction.SEND_MORE_CUSTOMER_BY_TAG.equals(event.actionEnum)) {
                // FAIL and NOT_ZERO both end the screen through onComplete with result 1023;
                // SUCCESS with a body goes to onError, which saves the chat log, and SUCCESS
                // without a body completes.
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    if (sendCallback != null) {
                        sendCallback.onComplete();
                    }
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    if (sendCallback != null) {
                        sendCallback.onComplete();
                    }
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String chatJson = (String) event.obj;
                    if (chatJson != null) {
                        if (sendCallback != null) {
                            sendCallback.onError(chatJson);
                        }
                    } else {
                        if (sendCallback != null) {
                            sendCallback.onComplete();
                        }
                    }
                }
            } else if (LabelHttpAction.ADD_CUSTOMERS_TO_LABEL.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A successful add with a body reloads from the first page, replacing the
                    // whole list.
                    if (event.obj != null) {
                        pageIndex = 0;
                        loadCustomers();
                    }
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            } else if (LabelHttpAction.REMOVE_CUSTOMER_LABEL.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    dataChanged = true;
                    CustomerVo customerVo = (CustomerVo) event.getData().getSerializable("data");
                    // Ids are compared as int values, and each match is removed and the adapter
                    // notified.
                    for (int i = 0; i < customers.size(); i++) {
                        int cusId = customers.get(i).getCustomerVo().getId().intValue();
                        if (cusId == customerVo.getId().intValue()) {
                            customers.remove(i);
                            customerAdapter.notifyDataSetChanged();
                        }
                    }
                    // A preference flag is set to true after each successful removal.
                    PreferenceUtils.putBoolean(mContext, "new_label_index", true);
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            }
        }
        return true;
    }

    /*********** Handler ***********/
    private static class ActivityHandler extends Handler {
        /**
         * Message code for a parsed customer page; it is the only case this handler acts on.
         */
        public static final int GET_CUSTOMERS_BY_TAG = 1;

        protected WeakReference<CustomerLabelGroupActivity> activityRef;

        public ActivityHandler(CustomerLabelGroupActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CustomerLabelGroupActivity activity = activityRef.get();
            // Nothing is done once the activity has been collected or before its layout field is
            // bound.
            if (activity == null || activity.refreshLayout == null) {
                return;
            }

            boolean autoLoadUsable = false;
            List list;
            switch (msg.what) {
                case GET_CUSTOMERS_BY_TAG:
                    list = (List) msg.obj;
                    // An empty or null page leaves the list and pageIndex unchanged and leaves
                    // auto-load off.
                    if (list != null && list.size() > 0) {
                        if (activity.pageIndex == 0) {
                            activity.customers.clear();
                        }
                        activity.customers.addAll(list);
                        activity.customerAdapter.notifyDataSetChanged();
                        ++activity.pageIndex;
                        // Example: a first page of 18 with "all" false sets pageIndex to 1 and
                        // enables auto-load, so the next auto-load asks for index 18.
                        autoLoadUsable = msg.arg1 == 0;
                    }
                    activity.refreshLayout.setAutoLoadUsable(autoLoadUsable);
                    // One of three calls on the layout is chosen by its g() and i() checks, and
                    // each one receives the same autoLoadUsable value.
                    if (activity.refreshLayout.g()) {
                        activity.refreshLayout.b(autoLoadUsable);
                    } else if (activity.refreshLayout.i()) {
                        activity.refreshLayout.c(autoLoadUsable);
                    } else {
                        activity.refreshLayout.a(autoLoadUsable);
                    }

                    // The batch-send click is wired only once a non-empty page has arrived in
                    // Customer_Send mode, so it cannot fire before then.
                    if (activity.customers.size() > 0) {
                        //标签群发和分享数据，屏蔽底部操作框
                        if (activity.labelType == SHARE || activity.labelType == Group_Send) {

                        } else {
                            activity.bottomMenuLayout.setVisibility(View.VISIBLE);
                            activity.batchSendLayout.setOnClickListener(activity);
                        }
                    } else {
                        // A label with no customers, for example when the first load returns
                        // nothing, closes the screen with result 1021.
                        activity.setResult(1021);
                        activity.finish();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /*********** Chat Func ***********/
    private MessageBuilder.MessageCallback sendCallback = new MessageBuilder.MessageCallback() {

        @Override
        public void onSuccess(Map<String, Object> customerInfo) {

        }

        @Override
        public void onError(String chatJson) {
            saveChatLog(chatJson);
        }

        @Override
        public void onComplete() {
            // Result 1023 marks a finished send for the calling screen.
            setResult(1023);
            finish();
        }

    };

    public void batchSendMessage(MessageBuilder.MessageCallback messageCallback) {
        // With no share payload the callback completes at once, so the screen closes with 1023 and
        // no request is made.
        if (shareData == null) {
            messageCallback.onComplete();
            return;
        }
        Map<String, String> params = new HashMap<>();
        String content = JSONObject.toJSONString(shareData);
        params.put("token", mApp.getToken());
        params.put("content", content);
        // The content type is derived from the serialized JSON itself by CommonUtils.getJsonType.
        params.put("contentType", String.valueOf(CommonUtils.getJsonType(content)));
        params.put("fromRole", String.valueOf(2));
        params.put("toRole", String.valueOf(3));
        params.put("tagName", labelName);
        sendHttpRequest(params, MessageHttpAction.SEND_MORE_CUSTOMER_BY_TAG);
    }

    private void saveChatLog(String chatJson) {
        if (chatJson != null) {
            // The "chatlog" object of the reply is serialized again and parsed into a ChatInfo.
            JSONObject replyData = JSONObject.parseObject(chatJson);
            JSONObject chatLog = replyData.getJSONObject("chatlog");
            String logStr = chatLog.toJSONString();
            ChatInfo chatInfo = JSONObject.parseObject(logStr, ChatInfo.class);

            //保存导购发给客户 & 客户的聊天记录
            chatInfo.setType(Short.valueOf("88"));
            // The record is keyed to the label by its hash and name and stamped with the current
            // time, so later lookups by label find it.
            chatInfo.setTo(labelHash);
            chatInfo.setLabelName(labelName);
            chatInfo.setCreateTime(System.currentTimeMillis());
            // The ChatInfo is stored first and then recorded as a chat record under the current
            // sales id with the same timestamp, after which the screen closes with RESULT_OK.
            mDaoSession.insertOrReplace(chatInfo);
            ChatRecordHelper.saveChatRecord(mDaoSession, chatInfo.getContent(),
                    chatInfo.getContentType().shortValue(), chatInfo, null,
                    Long.valueOf(mApp.getSalesId()), 4, false, chatInfo.getCreateTime());
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Without a reply body the send is treated as complete.
            sendCallback.onComplete();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the add-member picker (request 1031) that came back OK are handled;
        // data is read without a null check on that path.
        if (requestCode == 1031 && resultCode == Activity.RESULT_OK) {
            List<CustomerBean> customerBeans = (List<CustomerBean>) data.getExtras().getSerializable("data");
            if (customerBeans != null && customerBeans.size() > 0) {
                List<Long> customerIds = new ArrayList<>();
                // The picked customers are reduced to their ids, and dataChanged is set before the
                // add request is sent.
                for (int i = 0; i < customerBeans.size(); i++) {
                    customerIds.add(customerBeans.get(i).getId());
                }
                dataChanged = true;
                addCustomersToLabel(customerIds);
            }

        }
    }

    /*********** 返回处理 *********/
    @Override
    public void onBackPressed() {
        // Without a change the result is left as it is, so callers get the default unless the
        // handler or a send set one.
        if (dataChanged) {
            setResult(1021);
        }
        finish();
    }
}
