/*
 * Lists the boss's stores so one can be picked, with a made-up "全部门店" entry (id -99) at the top.
 * The picked store goes back to the caller in the "data" extra with RESULT_OK. The list is
 * requested from GET_STORE_LIST in pages of 500 on each onResume, pull-to-refresh and auto-load.
 * Replies come in as events and are handed to StoreHandler, where page 0 replaces the list and
 * later pages are appended. The right title icon turns on search mode: the first keystroke copies
 * the loaded stores into allStores, and each change filters storeList by store name. Back leaves
 * search mode before it closes the screen.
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
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.StoreListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.SignInHttpAction;
import com.brivinex.eke.activity.model.vo.BossStoreVo;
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

/**
 * 老板选择门店页，可供其他界面调用
 */
public class StoreSelectorActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike>
        implements View.OnClickListener, StoreListAdapter.OnStoreItemClickListener {

    /**
     * 当前页索引
     **/
    private int pageIndex = 0;
    /**
     * 每页大小
     **/
    private static final int PAGE_SIZE = 500;

    /**
     * 门店列表
     **/
    private List<BossStoreVo> storeList;
    /**
     * 下拉刷新控件
     **/
    private RefreshNestedRecyclerViewLayout refreshLayout;
    /**
     * 门店列表适配器
     **/
    private StoreListAdapter storeAdapter;
    /**
     * 装饰adapter
     **/
    private l<StoreListAdapter> wrapperAdapter;
    /**
     * 门店列表加载完成的消息
     **/
    private static final int MSG_STORES_LOADED = 2;
    /**
     * 用于界面重新加载显示的Handler
     **/
    private StoreHandler handler;
    /**
     * 搜索输入框
     **/
    private EditText searchEditText;
    /**
     * “全部门店”选项vo
     **/
    private BossStoreVo allStoresOption;
    /**
     * 全部门店，用于搜索筛选
     **/
    private List<BossStoreVo> allStores;
    /**
     * 搜索模式
     **/
    private boolean searchMode = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is tied to the looper of the thread running onCreate, so handleMessage and
        // its view updates run on that thread.
        handler = new StoreHandler(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_selector;
    }

    @Override
    protected void initData() {
        // The id -99 lets afterTextChanged find this entry and drop it. This same object is put
        // back at the top each time the full list is rebuilt.
        allStoresOption = new BossStoreVo();
        allStoresOption.setStoreName("全部门店");
        allStoresOption.setStoreId(-99L);
        storeList = new ArrayList<>();
        storeList.add(allStoresOption);

        storeAdapter = new StoreListAdapter(mContext, storeList);
        storeAdapter.setOnStoreItemClickListener(this);
        wrapperAdapter = new l<>(storeAdapter);
    }

    @Override
    protected void findViews() {
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findViewById(R.id.refresh_nested_layout);
    }

    @Override
    protected void initViews() {
        titleTextView.setText(getString(R.string.select_store_title));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // allStores is built on the first edit only, from the stores loaded at that
                // moment, minus the -99 entry, which is also removed from storeList. Pages loaded
                // later do not reach allStores, so searches only cover stores loaded before the
                // first keystroke.
                if (allStores == null) {
                    allStores = new ArrayList<>();
                    if (storeList != null && storeList.size() > 0
                            && storeList.get(0).getStoreId() == -99L) {
                        storeList.remove(0);
                    }
                    allStores.addAll(storeList);
                }
                // Runs on every text change, including the clear done when back leaves search
                // mode.
                filterStores(editable.toString());
            }
        });

        backImageView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);

        refreshLayout.setAdapter(wrapperAdapter);
        // Pull-to-refresh resets to page 0, so the reply replaces the list instead of appending to
        // it.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                //刷新
                pageIndex = 0;
                requestStoreList();
            }
        });
        // Auto-load leaves pageIndex unchanged; handleMessage already moved it forward after the
        // last non-empty page, so this asks for the next page.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                //自动加载
                requestStoreList();
            }
        });
    }

    /**
     * Rebuilds storeList from allStores. An empty keyword restores the "all stores" entry plus
     * every copied store. Any other keyword keeps only stores whose name contains it,
     * case-sensitively, without that entry. Example: "东" against "东门店" and "西门店" leaves only
     * "东门店".
     */
    private void filterStores(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            if (allStores == null || allStores.size() < 0) {
            } else {
                storeList.clear();
                storeList.add(allStoresOption);
                storeList.addAll(allStores);
                wrapperAdapter.p();
            }
            return;
        }

        // With a non-empty keyword, allStores is read directly; afterTextChanged sets it before
        // the first such call.
        storeList.clear();
        for (int i = 0; i < allStores.size(); ++i) {
            BossStoreVo store = allStores.get(i);
            if (store != null && store.getStoreName() != null) {
                if (store.getStoreName().contains(keyword)) {
                    storeList.add(store);
                }
            }
        }
        // The adapter is notified whether or not anything matches, so no old rows stay on screen.
        wrapperAdapter.p();
    }

    /**
     * Search mode shows the edit box, hides the title and search icon, focuses the box and opens
     * the keyboard; leaving search mode undoes each step.
     */
    private void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // In search mode, back clears the text, restores the full list and leaves search
                // mode instead of closing the screen.
                if (searchMode) {
                    searchEditText.getText().clear();
                    filterStores("");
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
    public void onStoreItemClicked(View view, BossStoreVo store) {
        // With a null store the screen closes without setting a result, so the caller sees
        // RESULT_CANCELED unless a result was set before.
        if (store != null) {
            Intent intent = new Intent();
            intent.putExtra("data", store);
            setResult(Activity.RESULT_OK, intent);
        }
        hidenSoftInput();
        finish();
    }


    /**
     * Each resume reloads from page 0, so coming back replaces the list, including any pages added
     * by auto-load.
     */
    @Override
    public void onResume() {
        super.onResume();
        //刷新
        pageIndex = 0;
        requestStoreList();
    }

    private void requestStoreList() {
        // index is an item offset, not a page number: page 2 asks for 500 items starting at 2 ×
        // 500 = 1000.
        int index = pageIndex * PAGE_SIZE;
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(PAGE_SIZE));

        sendHttpRequest(params, SignInHttpAction.GET_STORE_LIST);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        if (!super.onReceiveHttpResponseEvent(msg)) {
            if (SignInHttpAction.GET_STORE_LIST.equals(msg.actionEnum)) {
                // The message is sent whatever the outcome. On failure m.obj stays null, so
                // handleMessage leaves the list and pageIndex as they are.
                Message m = handler.obtainMessage(MSG_STORES_LOADED);
                if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) msg.obj);
                    m.obj = JSONArray.parseArray(json.getString("storeVoList"), BossStoreVo.class);
                    // arg1 is 1 when the server marks the list as complete with "all", and that
                    // keeps auto-load off.
                    m.arg1 = json.getBoolean("all") ? 1 : 0;
                } else {
                    CommonUtils.showHttpResponseToast(mContext, msg);
                }
                // View updates are left to the handler's thread; with ThreadMode.POSTING this
                // method runs on whatever thread posted the event.
                handler.sendMessage(m);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hidenSoftInput();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * reachable; messages that arrive after it is gone are dropped.
     */
    private static class StoreHandler extends Handler {
        private WeakReference<StoreSelectorActivity> activityRef;

        public StoreHandler(StoreSelectorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            StoreSelectorActivity activity = activityRef.get();
            if (activity != null) {
                boolean autoLoadUsable = false;
                List<BossStoreVo> queriedList = null;

                switch (msg.what) {
                    case MSG_STORES_LOADED:
                        queriedList = (List<BossStoreVo>) msg.obj;
                        // An empty or null result leaves storeList and pageIndex unchanged and
                        // keeps autoLoadUsable false.
                        if (queriedList != null && queriedList.size() > 0) {
                            if (activity.pageIndex == 0) {
                                //清空旧数据
                                activity.storeList.clear();
                                activity.storeList.add(activity.allStoresOption);
                                activity.storeList.addAll(queriedList);
                                activity.wrapperAdapter.p();
                            } else {
                                activity.storeList.addAll(queriedList);
                                // Start position is the first appended row, e.g. 501 rows after
                                // adding 500 gives 501-500 = 1.
                                activity.wrapperAdapter.a(activity.storeList.size()-queriedList.size(), queriedList.size());
                            }
                            // Moves forward only after a non-empty page, so the next request's
                            // offset starts after the rows just added.
                            activity.pageIndex++;
                            autoLoadUsable = (msg.arg1 == 0);
                        }

                        // autoLoadUsable is true only after a non-empty page the server did not
                        // mark as complete, and it is passed to the layout in each branch below.
                        activity.refreshLayout.setAutoLoadUsable(autoLoadUsable);
                        if (activity.refreshLayout.g()) {
                            activity.refreshLayout.b(autoLoadUsable);
                        } else if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(autoLoadUsable);
                        } else {
                            activity.refreshLayout.a(autoLoadUsable);
                        }
                        break;
                }
            }
        }
    }
}
