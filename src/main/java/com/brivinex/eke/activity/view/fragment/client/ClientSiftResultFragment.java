/*
 * Shows the customers that match a set of filter conditions passed in by the host activity, one
 * page of 18 at a time, with pull-to-refresh and automatic loading of further pages. The
 * conditions arrive in onCreate, are drawn as tappable chips in initViews, and are turned once
 * into the filterJson string by loadCustomers, which picks one of three customer-list HTTP actions
 * from the login role and whether the all-store condition is on. Responses arrive through
 * onReceiveHttpResponseEvent, which records the total count, advances pageIndex and posts a
 * message to ResultHandler. The handler then calls showResult or resetList on the UI thread to
 * update the list, title, confirm button and empty view. The confirm button and the total popup
 * both lead to openBatchMessage, which hands filterJson on to a content-selection step.
 */
package com.brivinex.eke.activity.view.fragment.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.CustomerDetailActivity;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.fragment.group.SelectContentFragment;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.adapter.QuickAdapter;
import com.ycdyng.refreshnestedlayout.widget.adapter.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientSiftResultFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {
    private static final String TAG = ClientSiftResultFragment.class.getSimpleName();
    /**
     * Message codes for ResultHandler: MSG_SHOW_RESULT carries a page of customers,
     * MSG_SHOW_FAILURE makes it reset the list.
     */
    private static final int MSG_SHOW_RESULT = 0x01;
    private static final int MSG_SHOW_FAILURE = 0x02;

    /**
     * Kept from initViews so fillConditions can inflate one chip view per condition.
     */
    private LayoutInflater inflater;
    /**
     * Filter conditions copied once from the host intent in onCreate; fillConditions draws them
     * and loadCustomers serialises them into filterJson.
     */
    private ArrayList<ClientSiftConditionItemCacheVo> conditionItems = new ArrayList<>();
    /**
     * Backing list of the adapter: showResult clears it on page 0 and appends each page before
     * notifyDataSetChanged, while item clicks and openBatchMessage read it.
     */
    private List<CustomerBean> customerList;
    private QuickAdapter<CustomerBean> adapter;
    private FlowLayout conditionsLayout;
    private ViewStub emptyViewStub;
    private View emptyView;
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private TextView confirmButton;
    /**
     * Filter sent with every request; built once from conditionItems and then rewritten in place
     * by loadCustomers, so later pages and the batch message reuse the same string.
     */
    private String filterJson;
    /**
     * Page to request next: 0 on first load and after pull-to-refresh, incremented once per
     * successful response that carries a list; loadCustomers multiplies it by 18 for the offset.
     */
    private int pageIndex = 0;
    /**
     * Set only when the allStore condition holds the all-store label; for roles whose preference
     * is not 1 it chooses the store action over the sales action.
     */
    private boolean allStoreSelected = false;
    /**
     * Set by pull-to-refresh; while true, a first page with results does not open the total popup.
     */
    private boolean isRefreshing = false;
    private ResultHandler handler;
    /**
     * Progress dialog shown for the first load and for retries; the response handler and onStop
     * dismiss it and set the field to null.
     */
    private MaterialDialog loadingDialog;
    /**
     * Count from the latest successful response, shown in the title; stays 0 until one arrives.
     */
    private int totalCount;

    /**
     * Creates the handler here, on the main thread, so messages posted from the event thread are
     * handled on the UI thread; then copies the 'data' condition list from the activity's intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new ResultHandler(this);
        if (getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.hasExtra("data")) {
                ArrayList<ClientSiftConditionItemCacheVo> pLocalCodes = intent.getParcelableArrayListExtra("data");
                conditionItems.addAll(pLocalCodes);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_client_sift_result;
    }

    /**
     * The inflater is saved before fillConditions runs because that method inflates each chip with
     * it; the head layout becomes a list header, which is why item positions are shifted in
     * initData.
     */
    @Override
    protected void initViews(LayoutInflater inflater) {
        this.inflater = inflater;
        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
        listView = (ListView) refreshLayout.getRefreshableView();
        View headView = inflater.inflate(R.layout.client_sift_result_list_head, null);
        ((RefreshListView) refreshLayout.getRefreshableView()).addHeaderView(headView);
        conditionsLayout = (FlowLayout) findView(R.id.filter_conditions_flow_layout);
        emptyViewStub = (ViewStub) findView(R.id.empty_container_vs);
        findView(R.id.choice_again_bt).setOnClickListener(this);
        confirmButton = (TextView) findView(R.id.confirm_bt);
        confirmButton.setOnClickListener(this);
        fillConditions(conditionsLayout);
    }

    /**
     * Sets up the adapter over a new customerList plus click, refresh and auto-load listeners,
     * then shows the loading dialog and requests page 0; the dialog is dismissed when a matching
     * response event arrives.
     */
    @Override
    protected void initData() {
        titleTextView.setText(R.string.filter_result_hint);
        final int avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_l_width);
        customerList = new ArrayList<>();
        adapter = new QuickAdapter<CustomerBean>(context, R.layout.item_customer, customerList) {
            @Override
            protected void bindItem(int i, ViewHolder viewHolder, CustomerBean cm) {
                if (cm != null) {
                    CommonUtils.bindCustomerItem(appLike, viewHolder, cm, imageLoader, avatarWidth);
                }
            }
        };
        // Footer and built-in empty layout are turned off; the empty state is drawn by
        // showEmptyState through the ViewStub.
        adapter.setFooterEnabled(false);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setShowEmptyLayout(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header rows, so with one header a tap at position 3 opens
                // customerList index 2.
                int index = position - listView.getHeaderViewsCount();
                // header and footer rows are not customers
                if (index < 0 || index >= customerList.size()) {
                    return;
                }
                CustomerBean customerBean = customerList.get(index);
                Intent intent = new Intent(context, CustomerDetailActivity.class);
                intent.putExtra("customer_id", customerBean.getId());
                startActivity(intent);
            }
        });

        //下拉刷新监听
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 0; showResult then clears the list because the echoed
                // page index is 0.
                pageIndex = 0;
                isRefreshing = true;
                loadCustomers();
            }
        });

        //自动加载监听
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.OnAutoLoadListener() {
            @Override
            public void onAutoLoad() {
                // Requests the page held in pageIndex, which the previous successful response
                // already advanced.
                loadCustomers();
            }
        });
        // The field is nulled whenever the dialog is dismissed, so it is rebuilt here when needed.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .title(R.string.waiting_hint)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        loadCustomers();
    }

    /**
     * goods_empty_container is the empty view, which gets this listener only in the error state,
     * so the first case retries the current page behind a fresh loading dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_empty_container:
                if (loadingDialog == null) {
                    loadingDialog = new MaterialDialog.Builder(context)
                            .title(R.string.waiting_hint)
                            .content(R.string.app_loading)
                            .progress(true, 0)
                            .progressIndeterminateStyle(false)
                            .build();
                }
                loadingDialog.show();
                loadCustomers();
                break;
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.confirm_bt:
                openBatchMessage();
                break;
            case R.id.choice_again_bt:
                goBack();
                break;
        }
    }

    /**
     * Does nothing while no customers are loaded. Otherwise puts a BatchMsgInfo, built from the
     * short value 3 and filterJson as last sent, on the host activity's intent under
     * 'group_batch_message', then removes the fragment tagged with ClientSiftFragment's simple
     * name and adds a SelectContentFragment.
     */
    private void openBatchMessage() {
        if (customerList == null || customerList.isEmpty()) {
            return;
        }
        BatchMsgInfo batchMsgInfo = new BatchMsgInfo((short) 3, filterJson);
        hostActivity.getIntent().putExtra("group_batch_message", batchMsgInfo);
        removeFragment(ClientSiftFragment.class.getSimpleName());
        addFragment(new SelectContentFragment());
    }

    /**
     * Runs on the posting thread, so it only parses and hands UI work to ResultHandler. The two
     * branches behave the same, the first for the store and supplier actions, the second for the
     * sales action. Each dismisses and nulls the loading dialog, then sends MSG_SHOW_RESULT for a
     * success whose JSON has 'list', or MSG_SHOW_FAILURE for FAIL, ERROR or NOT_ZERO. Returns true
     * whether or not the event matched.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE.equals(event.actionEnum) || CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_SUPPLIER.equals(event.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        JSONObject json = JSONObject.parseObject((String) event.obj);
                        if (json != null && json.containsKey("list")) {
                            // Page index echoed from the request's extra Bundle; showResult treats
                            // 0 as a fresh list.
                            int mIndex = event.getData().getInt("data");
                            List<CustomerBean> customerBeans = JSONArray.parseArray(json.getString("list"), CustomerBean.class);
                            boolean isAll = json.getBoolean("all");
                            // Stored in totalCount for the title and passed as arg1 for the popup
                            // and the confirm button.
                            int totalNum = totalCount = json.getIntValue("count");


                            Message message = handler.obtainMessage(MSG_SHOW_RESULT);
                            message.obj = customerBeans;
                            message.arg1 = totalNum;
                            message.arg2 = mIndex;
                            message.getData().putBoolean("all", isAll);
                            // Advanced before the message is handled, so the next auto-load asks
                            // for the following page; after page 0 arrives, the next request uses
                            // offset 18.
                            pageIndex++;
                            message.sendToTarget();
                        }
                    }
                } else if (event.eventType == EventStatusEnum.FAIL.ordinal() || event.eventType == EventStatusEnum.ERROR.ordinal()) {
                    // Failures leave pageIndex alone, so a retry asks for the same page again.
                    handler.obtainMessage(MSG_SHOW_FAILURE).sendToTarget();
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    handler.obtainMessage(MSG_SHOW_FAILURE).sendToTarget();
                }
            } else if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES.equals(event.actionEnum)) {
                // Same handling as the store and supplier branch above, for the sales action.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        JSONObject json = JSONObject.parseObject((String) event.obj);
                        if (json != null && json.containsKey("list")) {
                            int mIndex = event.getData().getInt("data");
                            List<CustomerBean> customerBeans = JSONArray.parseArray(json.getString("list"), CustomerBean.class);
                            boolean isAll = json.getBoolean("all");
                            int totalNum = totalCount = json.getIntValue("count");


                            Message message = handler.obtainMessage(MSG_SHOW_RESULT);
                            message.obj = customerBeans;
                            message.arg1 = totalNum;
                            message.arg2 = mIndex;
                            message.getData().putBoolean("all", isAll);
                            pageIndex++;
                            message.sendToTarget();
                        }
                    }
                } else if (event.eventType == EventStatusEnum.FAIL.ordinal() || event.eventType == EventStatusEnum.ERROR.ordinal()) {
                    handler.obtainMessage(MSG_SHOW_FAILURE).sendToTarget();
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    handler.obtainMessage(MSG_SHOW_FAILURE).sendToTarget();
                }
            }
        }
        return true;
    }

    /**
     * arg2 holds the page index and arg1 the total count taken from the response.
     */
    private void showResult(Message msg) {
        // Page 0 replaces the list: the title shows the total, the confirm button is enabled only
        // when the total is above zero, and a zero total shows the no-match empty view; the list
        // then scrolls past the conditions after the next layout.
        if (msg.arg2 == 0) {
            customerList.clear();
            String cnt = context.getString(R.string.filter_result_hint) + "(" + totalCount + ")";
            titleTextView.setText(cnt);
            if (msg.arg1 > 0) {
                confirmButton.setEnabled(true);
                if (!isRefreshing) {
                    showTotalDialog(msg.arg1);
                }
            } else {
                confirmButton.setEnabled(false);
                // customerList was just cleared, so showEmptyState always draws the empty view
                // here.
                showEmptyState(false);
            }
            scrollToConditions();
        }
        if (msg.obj != null) {
            List<CustomerBean> customerBeens = (List<CustomerBean>) msg.obj;
            customerList.addAll(customerBeens);
        }
        adapter.notifyDataSetChanged();
        // Hides the empty view once any customers are present; after inflation the stub's
        // visibility call reaches the inflated layout.
        if (!customerList.isEmpty()) {
            emptyViewStub.setVisibility(View.GONE);
        }
        // The server's 'all' flag means every customer has been sent, so more pages exist only
        // when it is false; a missing flag counts as no more pages.
        boolean isHasMore = false;
        if (msg.getData() != null) {
            if (msg.getData().containsKey("all")) {
                isHasMore = !msg.getData().getBoolean("all");
            }
        }
        adapter.setHasMore(isHasMore);
        // Ends whichever loading indicator is active and tells it whether auto-load may fire
        // again.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete(isHasMore);
        } else {
            refreshLayout.onAutoLoadComplete(isHasMore);
        }
    }

    /**
     * Handles a failed request: ends the active indicator with no more pages and disables confirm.
     * When the list is empty it shows the tappable error view and scrolls past the conditions;
     * with customers already listed only the empty view is hidden.
     */
    private void resetList() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete(false);
        } else {
            refreshLayout.onAutoLoadComplete(false);
        }
        confirmButton.setEnabled(false);
        showEmptyState(true);
        if (!customerList.isEmpty()) {
            emptyViewStub.setVisibility(View.GONE);
        } else {
            scrollToConditions();
        }
    }

    /**
     * Acts only on an empty list, with the title showing the last totalCount. isError picks the
     * failure text and makes the view tappable for a retry through onClick; otherwise the no-match
     * text is shown and the click listener is removed.
     */
    private void showEmptyState(boolean isError) {
        if (customerList.isEmpty()) {
            String cnt = context.getString(R.string.filter_result_hint) + "(" + totalCount + ")";
            titleTextView.setText(cnt);
            // A stub keeps its parent until its first inflate, which swaps in the layout; later
            // calls only make it visible again, and emptyView keeps the view found at that first
            // inflate.
            if (emptyViewStub.getParent() != null) {//未加载
                emptyView = emptyViewStub.inflate().findViewById(R.id.goods_empty_container);
                emptyView.setBackgroundResource(R.color.theme_bg);
            } else {
                emptyViewStub.setVisibility(View.VISIBLE);
            }
            ImageView iv = (ImageView) emptyView.findViewById(R.id.no_goods_image_view);
            TextView empty = (TextView) emptyView.findViewById(R.id.empty_content_tv);
            int contentStringId = R.string.client_filter_empty_hint;
            if (isError) {
                emptyView.setOnClickListener(this);
                contentStringId = R.string.goods_list_load_failure_hint;
            } else {
                emptyView.setOnClickListener(null);
            }
            iv.setBackgroundResource(R.drawable.client_filter_result_none);
            empty.setText(contentStringId);
        }
    }

    /**
     * Waits for the next layout so conditionsLayout has its final position, then scrolls the list
     * by its bottom minus the avatar_xxl width: a bottom of 600 px and a width of 200 px scroll
     * 400 px. The listener removes itself first so each call scrolls once.
     */
    private void scrollToConditions() {
        final int avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.avatar_xxl_width);
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                listView.removeOnLayoutChangeListener(this);
                int bottomOffset = conditionsLayout.getBottom() - avatarWidth;
                listView.smoothScrollBy(bottomOffset, 0);
                LogUtils.d(TAG, "updated " + bottomOffset);
            }
        });
    }

    /**
     * Adds one chip per condition, skipping tags conditions whose option is empty; both branches
     * build the same chip, and tapping it offers to edit that condition through showEditDialog.
     */
    private void fillConditions(FlowLayout parent) {
        for (int i = 0, size = conditionItems.size(); i < size; i++) {
            final ClientSiftConditionItemCacheVo item = conditionItems.get(i);
            if (!"tags".equals(item.getField())) {
                View view = inflater.inflate(R.layout.client_filter_condition_item_views, null);
                view.findViewById(R.id.container_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditDialog(item);
                    }
                });
                TextView name = (TextView) view.findViewById(R.id.name_tv);
                TextView content = (TextView) view.findViewById(R.id.content_tv);

                name.setText(item.getName() + ":");
                content.setText(getConditionText(item));
                parent.addView(view);
            } else if ("tags".equals(item.getField()) && !TextUtils.isEmpty(item.getOption())) {
                View view = inflater.inflate(R.layout.client_filter_condition_item_views, null);
                view.findViewById(R.id.container_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditDialog(item);
                    }
                });
                TextView name = (TextView) view.findViewById(R.id.name_tv);
                TextView content = (TextView) view.findViewById(R.id.content_tv);

                name.setText(item.getName() + ":");
                content.setText(getConditionText(item));
                parent.addView(view);
            }
        }
    }

    /**
     * A non-empty moreOptionsSet wins and is joined with full-width commas in the set's iteration
     * order, so {A, B} gives "A，B" once the trailing comma is removed. Otherwise salesId
     * conditions show their option key and all others their option.
     */
    public String getConditionText(ClientSiftConditionItemCacheVo item) {
        String conditionText;
        Set<String> moreOptionsSet = item.getMoreOptionsSet();
        if (item.getMoreOptionsSet() != null && !item.getMoreOptionsSet().isEmpty()) {
            StringBuilder conditionSb = new StringBuilder();
            if (moreOptionsSet != null && !moreOptionsSet.isEmpty()) {
                for (String label : moreOptionsSet) {
                    conditionSb.append(label).append("，");
                }
                if (conditionSb.length() > 0) {
                    conditionSb.deleteCharAt(conditionSb.length() - 1);
                }
            }
            conditionText = conditionSb.toString();
        } else {
            if ("salesId".equals(item.getField())) {
                conditionText = item.getOptionKey();
            } else {
                conditionText = item.getOption();
            }
        }
        return conditionText;
    }

    /**
     * On confirm, returns the chosen condition to the caller as the 'filter_condition' extra with
     * RESULT_OK and goes back; cancel closes the dialog and does nothing else. The cast to
     * Parcelable holds because the item came from a parcelable list extra.
     */
    private void showEditDialog(final ClientSiftConditionItemCacheVo item) {
        StringBuilder message = new StringBuilder();
        message.append("\"").append(item.getName()).append(": ").append(getConditionText(item)).append("\"").append("筛选条件");
        new MaterialDialog.Builder(context)
                .title("确定修改")
                .content(message)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.dominant_color)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        //通过intent 来重新设置条件

                        Intent intent = new Intent();
                        intent.putExtra("filter_condition", (Parcelable) item);
                        setResult(Activity.RESULT_OK, intent);
                        goBack();
                    }
                })
                .build()
                .show();
    }

    /**
     * 显示总数弹窗
     */
    private void showTotalDialog(long all) {
        // Pops up the total count with a shortcut to openBatchMessage; the window is centred and
        // 70% of the screen width, so 756 px on a 1080 px screen.
        final Dialog dialog = new Dialog(context, R.style.pop_window_dialog);
        View view = View.inflate(context, R.layout.client_filter_result_pop_views, null);
        dialog.setContentView(view);
        view.findViewById(R.id.confirm_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBatchMessage();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView total = (TextView) view.findViewById(R.id.total_client_tv);
        // The total is passed as a long into the filter_client_total_hint format string.
        total.setText(String.format(getString(R.string.filter_client_total_hint), all));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (AndroidUtils.getScreenWidth(context) * 0.7);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Closes the loading dialog when the fragment stops; with the field nulled, a late response
     * skips dismissing it and a retry builds a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * filterJson is built only while it is empty, so later pages and refreshes reuse the same
     * filter.
     */
    private void loadCustomers() {
        if (TextUtils.isEmpty(filterJson) && conditionItems != null) {
            int size = conditionItems.size();
            JSONObject object = new JSONObject();
            for (int i = 0; i < size; i++) {
                ClientSiftConditionItemCacheVo item = conditionItems.get(i);
                // allStore becomes "1" when its option equals the all-store label compared here,
                // which also sets allStoreSelected, and "0" otherwise; every other field sends its
                // option as is, and a repeated field keeps its last value.
                if ("allStore".equals(item.getField())) {
                    if ("全店会员".equals(item.getOption())) {
                        allStoreSelected = true;
                        object.put(item.getField(), "1");
                    } else {
                        object.put(item.getField(), "0");
                    }
                } else {
                    object.put(item.getField(), item.getOption());
                }
            }
            // With no conditions the filter is still {"isfilter":true}, which is not empty, so the
            // request below is still sent.
            object.put("isfilter", true);
            filterJson = object.toJSONString();
        }
        LogUtils.d(TAG, "getAllCustomerListByFilter " + filterJson);
        if (!TextUtils.isEmpty(filterJson)) {
            // Pages are 18 rows long: page 2 starts at offset 36.
            int index = pageIndex * 18;
            HashMap<String, String> params = new HashMap<>();
            params.put("token", appLike.getToken());
            params.put("index", String.valueOf(index));
            params.put("length", String.valueOf(18));
            LogUtils.d(TAG, "getAllCustomerListByFilter params: index=" + index + ", length=" + 18);
            // For role preference 1 the filter swaps allStore for allSupplier "1"; filterJson is
            // overwritten, so the change carries over to later pages and to openBatchMessage.
            if (PreferenceUtils.getUserLongPref(context, "current_login_role_issales_boss") == 1) {
                JSONObject jsonObject = JSONObject.parseObject(filterJson);
                jsonObject.remove("allStore");
                jsonObject.put("allSupplier", "1");
                jsonObject.put("isfilter", true);
                filterJson = jsonObject.toJSONString();
                params.put("filter", filterJson);
            } else {
                JSONObject jsonObject = JSONObject.parseObject(filterJson);
                jsonObject.put("isfilter", true);
                filterJson = jsonObject.toJSONString();
                params.put("filter", filterJson);
            }
            // The page index travels in the extra Bundle and is read back from the response event
            // under 'data', tying each response to the page it asked for.
            Bundle extra = new Bundle();
            extra.putInt("data", pageIndex);
            // Role preference 1 always uses the supplier action; other roles use the store action
            // when allStore was selected and the sales action otherwise.
            if (allStoreSelected) {
                if ((PreferenceUtils.getUserLongPref(context, "current_login_role_issales_boss") == 1)) {
                    sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_SUPPLIER, extra);
                } else {
                    sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_STORE, extra);
                }
            } else {
                if (PreferenceUtils.getUserLongPref(context, "current_login_role_issales_boss") == 1) {
                    sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_SUPPLIER, extra);
                } else {
                    sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES, extra);
                }
            }
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive, and drops messages that
     * arrive after it is collected; it handles them on the looper of the thread that built it in
     * onCreate.
     */
    private static class ResultHandler extends Handler {
        private WeakReference<ClientSiftResultFragment> fragmentRef;

        public ResultHandler(ClientSiftResultFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_RESULT:
                    fragmentRef.get().showResult(msg);
                    break;

                case MSG_SHOW_FAILURE:
                    fragmentRef.get().resetList();
                    break;
            }
        }
    }
}
