/*
 * Shows the signed-in salesperson's notifications from the local database in a paged
 * pull-to-refresh list and handles the actions on each row. Pages load off the UI thread through
 * ChatPageTask with the one shared query, and the results return as LOAD_MESSAGE messages to
 * MessageHandler, which fills notifyList. Row buttons open details, dial the customer, delete
 * rows, or send confirm-order, grab-order and grab-consult requests. Those requests carry the
 * notification id in their Bundle, so the response handler can mark that row with status 100 in
 * both the database and the list. A local broadcast receiver adds newly stored notifications to
 * the top of the list without reloading it.
 */
package com.brivinex.eke.activity.controller.HomePage.MessageNotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.NotifyListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.dao.NotifyDetailFactory;
import com.brivinex.eke.activity.common.util.NotifyIntentFactory;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.db.dao.DaoMaster;
import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.brivinex.eke.activity.http.GrabHttpAction;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.service.task.ChatPageTask;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageNotifyActivity extends
        BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    /**
     * The message `what` value that both the page tasks and MessageHandler use, so results can be
     * routed to the list-filling branch.
     */
    private static final int LOAD_MESSAGE = 1;
    private MaterialDialog loadingDialog;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private NotifyListAdapter adapter;
    private l<NotifyListAdapter> wrapperAdapter;
    /**
     * Holds the same list instance that is given to NotifyListAdapter, so the receiver and the
     * handler change it in place and then tell the wrapper which positions changed.
     */
    private List<NotifyDetail> notifyList;
    /**
     * Comes from the current sales bean in initData and scopes every database lookup and update to
     * that salesperson.
     */
    private long salesId;
    /**
     * Counts the pages that have loaded with rows. While it is 0, the next result replaces the
     * list instead of being added to it, and it only increases when a page comes back non-empty.
     */
    private int pageIndex;
    private LocalBroadcastManager broadcastManager;
    /**
     * Built once in initData and reused by every page task, which receives only an offset and a
     * count.
     */
    private QueryBuilder<NotifyDetail> notifyQuery;
    /**
     * Created before any task runs, because every ChatPageTask posts its result to it.
     */
    private MessageHandler handler;
    private SalesBean currentSales;
    /**
     * When it is set, it is kept as row 0 on every reload and insert, and it is left out of the
     * auto-load offset.
     */
    private NotifyDetail headerNotify;
    private boolean hasPendingLoad;
    /**
     * Handles the three row buttons. Detail opens the notification, action runs the type-specific
     * handling, and delete removes the row after the confirmation step.
     */
    private NotifyListAdapter.NotifyItemListener adapterListener  = new NotifyListAdapter.NotifyItemListener() {
        @Override
        public void onDetailClick(int position, NotifyDetail notify) {
            openNotifyDetail(notify);
        }

        @Override
        public void onActionClick(int position, NotifyDetail notify) {
            handleNotifyClick(notify);
        }

        @Override
        public void onDeleteClick(final int position, final NotifyDetail notify) {
            //第一次删除通知,点击删除后,需要弹出采用对话框嘉询
            if (PreferenceUtils.getBoolean(mContext, "delete_notify_without_confirm", false)) {
                deleteNotify(position, notify);
            } else {
                MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                        .customView(R.layout.dialog_ask_delete_notify_withou_comfirm, true)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color)
                        .positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                deleteNotify(position, notify);
                            }
                        })
                        .build();
                // The checkbox writes the preference each time it changes, even if the dialog is
                // then cancelled, so a tick takes effect for later deletes either way.
                CheckBox cb = (CheckBox) dialog.getCustomView().findViewById
                        (R.id.check_box);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PreferenceUtils.putBoolean(mContext, "delete_notify_without_confirm", true);
                        } else {
                            PreferenceUtils.putBoolean(mContext, "delete_notify_without_confirm", false);
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * Of the registered actions, only the indicator update changes the list. Any exception is
     * printed and then swallowed, so a bad intent cannot crash the receiver.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("com.fennonix.guide.update_notify_center_indicator".equals(action)) {
                    //没有刷新消息列表，直接从本地查询插入到列表头部
                    long id = intent.getLongExtra("notifyId", 0);
                    // A missing extra reads as 0, and 0 is skipped. Only an id that still exists
                    // in the database for this salesperson is inserted.
                    if (id != 0) {
                        NotifyDetail findDetail = NotifyDetailFactory.findNotifyDetail(
                                mDaoSession, salesId, id);
                        if (findDetail != null) {
                            // Inserts below headerNotify when there is one, so the header stays
                            // first. With a header the new row goes to position 1, and without one
                            // it goes to 0.
                            int insertPosition = 0;
                            if (headerNotify != null) {
                                insertPosition = 1;
                            }
                            notifyList.add(insertPosition, findDetail);
                            wrapperAdapter.m(insertPosition);
                            // When the list held nothing before this insert, the layout's q() is
                            // called as well.
                            if (notifyList.size() == 1) {
                                refreshLayout.q();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_notify;
    }

    @Override
    protected void initData() {
        // The sales bean must already be present, because its sales id is read without a null
        // check.
        currentSales = CommonUtils.getSalesBean(mContext);
        salesId = currentSales.getSales().getId();
        handler = new MessageHandler(this);
        notifyList = new ArrayList<NotifyDetail>();
        adapter = new NotifyListAdapter(mContext, notifyList);
        adapter.setNotifyItemListener(adapterListener);
        wrapperAdapter = new l<>(adapter);
        // Opens the database only when the base class has not already supplied a DaoMaster. A
        // session must exist before the query below is built.
        if (mDaoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(
                    mContext, "new-fennonix-db.db", null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            mDaoSession = mDaoMaster.newSession();
        }
        notifyQuery = NotifyDetailFactory.queryPrimaryNotifies(mDaoSession, salesId);
        // Registered here and unregistered in onDestroy, so updates can only arrive while the
        // activity is alive.
        registerReceiver();
    }

    @Override
    protected void initViews() {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findViewById(R.id.refresh_nested_recycler_view_layout);
    }

    @Override
    protected void setupViews() {
        mTitleTextView.setText("消息通知");
        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setEmptyLayoutResourceId(R.layout
                .default_desk_empty_layout);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // A pull-to-refresh resets pageIndex before the query, so the result takes the
                // page-0 path that clears the list. Pages are 18 rows; auto-load asks from the
                // number of notifications already loaded.
                pageIndex = 0;
                new ChatPageTask<>(handler, notifyQuery, LOAD_MESSAGE)
                        .execute(new Integer[]{pageIndex * 18, 18});
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Takes the offset from the rows already shown, leaving out the header. For
                // example, 36 loaded rows with no header asks for rows 36 to 53.
                new ChatPageTask<>(handler, notifyQuery, LOAD_MESSAGE).execute(
                        new Integer[]{notifyList.size() - (headerNotify == null ? 0 : 1), 18});
            }
        });
        ((RefreshRecyclerView) refreshLayout.getRefreshableView()).setItemAnimator(new
                com.brivinex.eke.activity.common.animation.BossItemAnimator());
        ((RefreshRecyclerView) refreshLayout.getRefreshableView()).setOnItemClickListener(
                new RefreshRecyclerView
                        .a_2() {
                    @Override
                    public void a(RecyclerView parent, int position, View view) {
                        // The click position is used directly as an index into notifyList.
                        NotifyDetail notify = notifyList.get(position);
                        // A type 9999 row opens its extra as a URL in a web view, and does nothing
                        // when extra is empty. Other rows open their detail only when isShowDetail
                        // is null or not 1, or when the type is 20 or 21.
                        if (notify.getType().intValue() == 9999) {
                            String url = notify.getExtra();
                            if (!TextUtils.isEmpty(url)) {
                                Intent deligate = new Intent(mContext, WebViewUIActivity.class);
                                deligate.putExtra("name", "NormalWebViewFragment");
                                deligate.putExtra("data", url);
                                startActivity(deligate);
                            }
                        } else if (notify.getIsShowDetail() == null || notify.getIsShowDetail()
                                .intValue() != 1 || notify.getType().intValue() == 20 || notify
                                .getType().intValue() == 21) {
                            openNotifyDetail(notify);
                        }
                    }
                });
        // The first load uses offset 0. pageIndex is still 0 at this point, so the result takes
        // the branch that clears the list.
        new ChatPageTask<NotifyDetail>(handler, notifyQuery, LOAD_MESSAGE).execute(
                new Integer[]{0,
                        18});
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled, and it closes the activity. Every other id is ignored.
        switch (v.getId()) {
            case R.id.back_image_view: {
                finish();
            }
            break;
            default: {
            }
        }

    }

    /**
     * For category 5 or 8, a stored flag is cleared and a broadcast is sent before the detail
     * intent that NotifyIntentFactory builds is started.
     */
    private void openNotifyDetail(NotifyDetail notify) {
        if (notify.getCategoryType().intValue() == 5) {
            CommonUtils.saveBooleanAndBroadcast(mContext, mApp.getSalesId(), "new_book_index", false,
                    "com.fennonix.guide.minus_my_new_indicator");
        } else if (notify.getCategoryType().intValue() == 8) {
            CommonUtils.saveBooleanAndBroadcast(mContext, mApp.getSalesId(), "new_refund_index", false,
                    "com.fennonix.guide.minus_my_new_indicator");
        }
        startActivity(NotifyIntentFactory.createIntent(mContext, notify));
    }

    /**
     * The database row is deleted first. The list removal is guarded, so a position that is out of
     * range only skips the on-screen update.
     */
    private void deleteNotify(int position, NotifyDetail notify) {
        NotifyDetailFactory.deleteNotifyDetail(mDaoSession, mApp.getSalesId(), notify);
        if (position >= 0 && position < notifyList.size()) {
            notifyList.remove(position);
            wrapperAdapter.l(position);
        }
    }

    /**
     * Dispatches on type: 5 dials the customer, 60 confirms an order, 61 grabs an order and 62
     * grabs a consult. Any other type does nothing.
     */
    private void handleNotifyClick(NotifyDetail notify) {
        if (notify.getType().intValue() == 5) {
            com.alibaba.fastjson.JSONObject extra = com.alibaba.fastjson.JSONObject.parseObject
                    (notify.getExtra());
            // When extra parses to null, the same no-phone toast is shown as for an empty phone
            // number.
            if(extra == null){
                ToastUtils.showToast(mContext, "该客户没有联系电话！");
                return;
            }
            String customerPhone = extra.getString("customerPhone");

            if (!TextUtils.isEmpty(customerPhone)) {
                // Without a ready SIM only a hint toast is shown. Otherwise ACTION_DIAL opens the
                // dialer with the number filled in, without placing the call.
                if (!AndroidUtils.isSimReady(mContext)) {
                    ToastUtils.showToast(mContext, R.string.forbid_dial_hint);

                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + customerPhone));
                    startActivity(intent);
                }
            } else {
                ToastUtils.showToast(mContext, "该客户没有联系电话！");
            }
        } else if (notify.getType().intValue() == 60) {
            //如果是确认订单
            confirmOrder(notify.getBizInfo(), notify.getId());
        } else if (notify.getType().intValue() == 61) {
            //如果是抢订单
            grabOrder(notify.getExtra(), notify.getId());
        } else if (notify.getType().intValue() == 62) {
            //如果是抢咨询
            grabConsult(notify.getBizInfo(), notify.getId());
        }
    }

    /**
     * This method and the two grab methods below share one pattern. Each shows the loading dialog,
     * sends the token and the target id, and puts the notification id under "data" for the
     * response handler to read back.
     */
    private void confirmOrder(String orderId, long notifyId) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("id", orderId);
        Bundle data = new Bundle();
        data.putLong("data", notifyId);
        sendHttpRequest(params, OrderHttpAction.GRAB_CONFIRM_ORDER, data);
    }

    private void grabOrder(String orderId, long notifyId) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("id", orderId);
        Bundle data = new Bundle();
        data.putLong("data", notifyId);
        sendHttpRequest(params, GrabHttpAction.GRAB_ORDER, data);
    }

    private void grabConsult(String consultId, long notifyId) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("id", consultId);
        Bundle data = new Bundle();
        data.putLong("data", notifyId);
        sendHttpRequest(params, GrabHttpAction.GRAB_CONSULT, data);
    }

    /**
     * The dialog is built lazily. The response handler nulls it after dismissing, so each request
     * gets a freshly built dialog.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .title(R.string.waiting_hint)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
    }

    /**
     * Returns true whether or not an action matched. Only events that the base class reports as
     * unhandled reach the three branches.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        long notifyId;
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (GrabHttpAction.GRAB_ORDER.equals(message.actionEnum)) {
                // Dismissing and nulling the dialog comes before anything else, so it closes on
                // success and on failure alike.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Reads back the notification id that grabOrder put into the request Bundle.
                notifyId = message.getData().getLong("data");
                if (EventStatusEnum.SUCCESS.ordinal() == message.eventType) {
                    Toast.makeText(mContext, R.string.grab_order_success, Toast
                            .LENGTH_SHORT).show();
                    // A successful grab marks the row with status 100 before the response body is
                    // parsed.
                    updateNotifyStatus(notifyId, 100);
                    // A chat screen opens only when the response has a "customer" key that parses
                    // to a CustomerVo.
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
                            .parseObject((String) message.obj);
                    if(jsonObject.containsKey("customer")){
                        CustomerVo customer = com.alibaba.fastjson.JSONObject.parseObject
                                (jsonObject.getString("customer"), CustomerVo.class);
                        if (customer != null) {
                            Intent startChat = new Intent(mContext, ChatCustomerActivity.class);
                            Bundle data = new Bundle();
                            data.putSerializable("customer_info",
                                    customer);
                            startChat.putExtras(data);
                            startActivity(startChat);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToastWithMessage(mContext, message, getString(R
                            .string.grab_order_fail));
                    // A NOT_ZERO failure still marks the row with status 100, just as success
                    // does, while other failures leave its status unchanged.
                    if (EventStatusEnum.NOT_ZERO.ordinal() == message.eventType) {
                        updateNotifyStatus(notifyId, 100);
                    }
                }
            } else if (GrabHttpAction.GRAB_CONSULT.equals(message.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                notifyId = message.getData().getLong("data");
                if (EventStatusEnum.SUCCESS.ordinal() == message.eventType) {
                    Toast.makeText(mContext, R.string
                            .grab_consult_success, Toast
                            .LENGTH_SHORT).show();
                    updateNotifyStatus(notifyId, 100);
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
                            .parseObject((String) message.obj);
                    if(jsonObject.containsKey("customer")){
                        CustomerVo customer = com.alibaba.fastjson.JSONObject.parseObject
                                (jsonObject.getString("customer"), CustomerVo.class);
                        if (customer != null) {
                            Intent startChat = new Intent(mContext, ChatCustomerActivity.class);
                            Bundle data = new Bundle();
                            data.putSerializable("customer_info",
                                    customer);
                            startChat.putExtras(data);
                            startActivity(startChat);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToastWithMessage(mContext, message, getString(R
                            .string.grab_consult_fail));
                    if (EventStatusEnum.NOT_ZERO.ordinal() == message.eventType) {
                        updateNotifyStatus(notifyId, 100);
                    }
                }
            } else if (OrderHttpAction.GRAB_CONFIRM_ORDER.equals(message.actionEnum)) {
                // Confirm order follows the grab pattern, but success opens no chat and failure
                // uses the generic response toast.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                notifyId = message.getData().getLong("data");
                if (EventStatusEnum.SUCCESS.ordinal() == message.eventType) {
                    Toast.makeText(mContext, R.string
                            .confirm_order_success, Toast
                            .LENGTH_SHORT).show();
                    updateNotifyStatus(notifyId, 100);
                } else {
                    CommonUtils.showHttpResponseToast(mContext, message);
                    if (EventStatusEnum.NOT_ZERO.ordinal() == message.eventType) {
                        updateNotifyStatus(notifyId, 100);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Updates the stored row when it is found, then the first list row with the same id, and tells
     * the wrapper which position changed. Rows with a null id are skipped, and nothing fails when
     * no row matches.
     */
    private void updateNotifyStatus(long notifyId, int status) {
        NotifyDetail findNotifyDetail = NotifyDetailFactory.findNotifyDetail(mDaoSession,
                salesId, notifyId);
        if (findNotifyDetail != null) {
            findNotifyDetail.setStatus(status);
            NotifyDetailFactory.updateNotifyDetail(mDaoSession, salesId, findNotifyDetail);
        }
        for (int i = 0; i < notifyList.size(); i++) {
            NotifyDetail notify = notifyList.get(i);
            if (notify.getId() != null) {
                if (notify.getId().longValue() == notifyId) {
                    notify.setStatus(status);
                    wrapperAdapter.k(i);
                    break;
                }
            }
        }
    }

    /**
     * Holds the activity only through a weak reference, so a page task that finishes after the
     * activity is gone is dropped instead of keeping it alive.
     */
    @SuppressWarnings("unchecked")
    private static class MessageHandler extends Handler {
        private WeakReference<MessageNotifyActivity> activityRef;

        public MessageHandler(MessageNotifyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageNotifyActivity activity = activityRef.get();
            // Also requires refreshLayout, which initViews assigns, before any list change is
            // made.
            if (activity != null && activity.refreshLayout != null) {
                switch (msg.what) {
                    case LOAD_MESSAGE: {
                        List<NotifyDetail> list = (List<NotifyDetail>) msg.obj;
                        boolean hasMoreData = false;
                        // Reports more data only when a non-empty page arrives and arg1 is 0. An
                        // empty page, or a null one, always turns auto-load off.
                        if (list != null && list.size() > 0) {
                            // Page 0 rebuilds the list with the header first and then tells the
                            // wrapper to refresh everything, which covers both the first load and
                            // pull-to-refresh.
                            if (activity.pageIndex == 0) {
                                activity.notifyList.clear();
                                if (activity.headerNotify != null) {
                                    activity.notifyList.add(activity.headerNotify);
                                }
                                activity.notifyList.addAll(list);
                                activity.wrapperAdapter.p();
                            } else {
                                activity.notifyList.addAll(list);
                                // The page was already appended, so size minus page length is the
                                // index of its first new row, which is the position passed. For
                                // example, 18 rows plus a page of 18 gives 36 - 18 = 18.
                                activity.wrapperAdapter.a(activity.notifyList.size() - list
                                        .size(), list.size());
                            }
                            // Increases only after a non-empty page, so an empty first result
                            // leaves the next result on the replace path.
                            activity.pageIndex++;
                            if (msg.arg1 == 0) {
                                hasMoreData = true;
                            }
                        } else {
                            // An empty first page changes the list only when there is a header,
                            // which then becomes the only row. Without a header the old rows are
                            // left in place.
                            if (activity.pageIndex == 0) {
                                if (activity.headerNotify != null) {
                                    activity.notifyList.clear();
                                    activity.notifyList.add(activity.headerNotify);
                                    activity.wrapperAdapter.p();
                                }
                            }
                        }
                        // The flag passed to the wrapper depends on the total row count, header
                        // included: 3 or more rows give true, and 2 give false.
                        if (activity.notifyList.size() >= 3) {
                            activity.wrapperAdapter.h(true);
                        } else {
                            activity.wrapperAdapter.h(false);
                        }
                        // Auto-load is switched on or off first. Then one of three completion
                        // calls, chosen by the layout's two state checks in order, gets the same
                        // hasMoreData value.
                        activity.refreshLayout.setAutoLoadUsable(hasMoreData);
                        if (activity.refreshLayout.g()) {
                            activity.refreshLayout.b(hasMoreData);
                        } else if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(hasMoreData);
                        } else {
                            activity.refreshLayout.a(hasMoreData);
                        }
                    }
                    break;
                    default: {
                    }
                }
            }
        }
    }


    /**
     * The manager is created only once. The filter lists all twelve actions, but updateReceiver
     * only acts on the indicator update.
     */
    private void registerReceiver() {
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager
                    .getInstance(mContext);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.update_notify_center_indicator");
        intentFilter.addAction("com.fennonix.guide.add_user");
        intentFilter.addAction("com.fennonix.guide.user_message");
        intentFilter.addAction("com.fennonix.guide.new_activity");
        intentFilter.addAction("com.fennonix.guide.new_robed_order");
        intentFilter.addAction("com.fennonix.guide.new_robed_consult");
        intentFilter.addAction("com.fennonix.guide.service_newproduct");
        intentFilter.addAction("com.fennonix.guide.service_neworder");
        intentFilter.addAction("com.fennonix.guide.new_refund_order");
        intentFilter.addAction("com.fennonix.guide.new_subscribe");
        intentFilter.addAction("com.fennonix.guide.order_dispatch");
        intentFilter.addAction("com.fennonix.guide.chat_assign");
        broadcastManager.registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Safe to call before registration because of the null check, although here it only runs from
     * onDestroy.
     */
    private void unregisterReceiver() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Unregisters the receiver and closes any loading dialog still showing, so neither outlives
     * the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
