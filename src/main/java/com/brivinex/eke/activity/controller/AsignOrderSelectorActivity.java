/*
 * Lets the user pick a salesperson of the current store and returns that choice to the activity
 * that started it for a result. The store's sales list is fetched in pages of 500 through
 * sendHttpRequest. Each response is parsed on the event-bus posting thread and passed as a Message
 * to SalesListHandler, which fills salesList and the adapters. A search field filters salesList by
 * name, phone or real name, working from the allSales snapshot. Tapping a row opens a confirm
 * dialog, and its OK puts the chosen Sales under "data", sets RESULT_OK and finishes.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.SalesAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.view.widget.AssignOrderConfirmDialog;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AsignOrderSelectorActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener, SalesAdapter.OnSalesClickListener {

    private l<SalesAdapter> loadMoreAdapter;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private LinearLayout progressBar;
    private List<Sales> salesList;
    private SalesAdapter salesAdapter;
    private SalesListHandler messageHandler;
    /**
     * Read from the app once in initData and sent with every page request.
     */
    private int storeId;
    private TextView emptyView;

    private int pageIndex = 0;
    /**
     * A large page size, so one request usually holds the whole store; page 1 starts at item 500.
     */
    private final static int PAGE_SIZE = 500;
    private AssignOrderConfirmDialog confirmDialog;
    private EditText searchEditText;
    /**
     * A snapshot of the list taken on the first search keystroke after the first page loaded.
     * Filtering always works from this copy, because salesList is overwritten by the filter.
     */
    private List<Sales> allSales;
    /**
     * True while the search field replaces the title; it changes what the back button does.
     */
    private boolean searchMode = false;

    /**
     * The what code for a loaded page: obj holds the parsed list and arg1 is 1 when the server
     * reports "all".
     */
    private final static int MSG_SALES_LOADED = 0x02;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_asign_order_selector;
    }

    @Override
    protected void initData() {
        storeId = mApp.getStoreId();
        salesList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        emptyView = (TextView)findViewById(R.id.empty_tv);
        refreshLayout = (RefreshNestedRecyclerViewLayout)findViewById(R.id.refresh_nested_layout);
        progressBar = (LinearLayout)findViewById(R.id.progress_bar);
        searchEditText = (EditText)findViewById(R.id.search_edit_text);
    }

    @Override
    protected void setupView() {
        titleTextView.setText(getString(R.string.asign_order_to_guide));

        salesAdapter = new SalesAdapter(mContext, salesList);
        salesAdapter.setListener(this);
        loadMoreAdapter = new l<>(salesAdapter);

        refreshLayout.setAdapter(loadMoreAdapter);

        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                loadSales();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Next page; the handler appends it and, if a snapshot exists, adds it to allSales
                // as well.
                pageIndex++;
                loadSales();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The snapshot is taken once per first page; later pages are added to it as they
                // load.
                if (allSales == null) {
                    allSales = new ArrayList<>();
                    allSales.addAll(salesList);
                }
                // Runs on every edit, including the clear done by the back button.
                filterSales(editable.toString());
            }
        });
        // Back and the right icon both go to onClick here.
        backImageView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // In search mode, back first leaves the search: it empties the field, restores the
                // full list from the snapshot and shows the title again. Only outside search mode
                // does back close the activity, with no result set.
                if (searchMode) {
                    searchEditText.getText().clear();
                    filterSales("");
                    setSearchMode(false);
                } else {
                    finish();
                }
                break;

            case R.id.right_image_view:
                setSearchMode(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageHandler = new SalesListHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads page one, which also discards the search snapshot once the page
        // arrives.
        pageIndex = 0;
        loadSales();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadSales() {
        requestSalesPage(pageIndex * PAGE_SIZE, PAGE_SIZE);
    }

    private void requestSalesPage(int pageIndex, int pageSize) {
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("storeId", String.valueOf(storeId));
        map.put("index", Integer.toString(pageIndex));
        map.put("length", String.valueOf(pageSize));
        sendHttpRequest(map, MateHttpAction.GET_SALES_LIST_OF_STORE);
    }


    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (super.onReceiveHttpResponseEvent(event)) {

        } else {
            if (MateHttpAction.GET_SALES_LIST_OF_STORE.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    // On failure obj is shown as plain text, not parsed as JSON.
                    String msg = (String)event.obj;
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    stopLoading();

                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String msg = (String)event.obj;
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    stopLoading();

                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jb = JSONObject.parseObject((String) event.obj);
                    Message msg = messageHandler.obtainMessage(MSG_SALES_LOADED);
                    // If the body does not parse, no message is sent and the handler does not run
                    // for this response.
                    if (jb != null) {
                        if (jb.containsKey("salesList")) {
                            msg.obj = JSONArray.parseArray(jb.getString("salesList"), Sales.class);
                        }
                        if (jb.containsKey("all")) {
                            msg.arg1 = jb.getBoolean("all") ? 1 : 0;
                        }
                        messageHandler.sendMessage(msg);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Ends the loading state of a request that brought no list; pull-to-refresh loads again.
     */
    private void stopLoading() {
        progressBar.setVisibility(View.GONE);
        if (refreshLayout.i()) {
            refreshLayout.c(false);
        } else {
            refreshLayout.b(false);
        }
    }

    private static class SalesListHandler extends Handler {
        private WeakReference<AsignOrderSelectorActivity> activityRef;

        public SalesListHandler(AsignOrderSelectorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AsignOrderSelectorActivity activity = activityRef.get();
            if (activity == null) return;

            switch(msg.what) {
                case MSG_SALES_LOADED:
                    // Runs on the thread that created the handler in onCreate, with a weak
                    // reference so that a message arriving after the activity is collected is
                    // dropped.
                    List<Sales> sales = (List<Sales>)msg.obj;
                    activity.progressBar.setVisibility(View.GONE);
                    if (sales != null && sales.size() > 0) {
                        if (activity.pageIndex == 0) {
                            activity.salesList.clear();
                            activity.salesList.addAll(sales);
                            // A fresh page 0 drops the old snapshot, so the next keystroke takes a
                            // new one from this list.
                            activity.allSales = null;

                            activity.loadMoreAdapter.p();
                        } else {
                            activity.salesList.addAll(sales);
                            if (activity.allSales != null) {
                                activity.allSales.addAll(sales);
                            }
                            // The appended range starts at the old size: 500 shown plus 500 new
                            // gives a start of 500 and a count of 500.
                            activity.loadMoreAdapter.a(activity.salesList.size() - sales.size(), sales.size());
                            activity.loadMoreAdapter.p();
                        }
                        final boolean canLoadMore = (msg.arg1 != 1);
                        activity.refreshLayout.setAutoLoadUsable(canLoadMore);

                        // 检查一下 是否用下拉刷新的状态 如果是的话 需要取消掉，否则不修改下拉刷新状态
                        if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(canLoadMore);
                        } else {
                            activity.refreshLayout.b(canLoadMore);
                        }
                    } else {
                        // The empty view is shown only if no rows were held before this response.
                        if (activity.salesList.size() == 0) {
                            activity.emptyView.setVisibility(View.VISIBLE);
                        }
                        if (activity.pageIndex == 0) {
                            activity.salesList.clear();
                            activity.allSales = null;
                            activity.loadMoreAdapter.p();
                        }
                        activity.loadMoreAdapter.c(false);
                        if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(false);
                        } else {
                            activity.refreshLayout.b(false);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onAsignTextViewClicked(View v, final Sales sales) {
        // Any dialog still open from an earlier tap is closed first, so only one is shown at a
        // time.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        confirmDialog = new AssignOrderConfirmDialog(mContext, R.style.pop_window_dialog, sales.getName());
        confirmDialog.setListener(new AssignOrderConfirmDialog.OrderConfirmListener() {
            @Override
            public void onConfirm(View v) {
                switch (v.getId()) {
                    case R.id.asign_ok_text_view:
                        confirmDialog.dismiss();
                        Intent i = new Intent();
                        // The Sales object travels back in the result Intent; AsignOrderActivity
                        // reads it with getSerializableExtra under the same key.
                        i.putExtra("data", sales);
                        setResult(RESULT_OK, i);
                        finish();
                        break;

                    case R.id.asign_cancel_text_view:
                        confirmDialog.dismiss();
                        break;
                }
            }
        });
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Rebuilds salesList from allSales. Empty text copies the whole snapshot back. Other text
     * keeps entries whose name, phone or real name contains it, case-sensitively: "Li" matches "Li
     * Na" but not "li na". Non-empty text needs allSales to be set, which the text watcher does
     * before calling.
     */
    private void filterSales(String text) {
        if (TextUtils.isEmpty(text)) {
            if (allSales != null && allSales.size() >= 0) {
                salesList.clear();
                salesList.addAll(allSales);
                loadMoreAdapter.p();
            }
        } else {
            salesList.clear();
            for (int i = 0; i < allSales.size(); i++) {
                Sales s = allSales.get(i);
                if (s != null) {
                    if ((s.getName() != null && s.getName().contains(text) ||
                            s.getPhone() != null && s.getPhone().contains(text) ||
                            s.getRealName() != null && s.getRealName().contains(text))) {
                        salesList.add(s);
                    }
                }
            }
            loadMoreAdapter.p();
        }
    }

    /**
     * Switches the title bar between the title with its search icon and the search field, moving
     * focus and the soft keyboard along with it.
     */
    private void setSearchMode(boolean enable) {
        searchMode = enable;
        searchEditText.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        rightImageView.setVisibility(searchMode ? View.GONE : View.VISIBLE);
        titleTextView.setVisibility(searchMode ? View.GONE : View.VISIBLE);
        if (searchMode) {
            searchEditText.requestFocus();
            showSoftInput(searchEditText);
        } else {
            searchEditText.clearFocus();
            hidenSoftInput();
        }
    }
}
