/*
 * Shows the sales sign-in list for one day, for a single store or for all stores, with a count of
 * signed sales against total sales, and lets the user filter by store and by date. Every load goes
 * through loadSignList. Its reply is parsed in onReceiveHttpResponseEvent, which sets the header
 * texts and searchDate and posts the list page to SignInHandler. The handler merges the page into
 * salesSignList and sets the refresh layout's state. Every request reads pageIndex and the
 * storeId, storeName and selectedDate filters, and a filter change resets pageIndex to 0 first.
 * onResume reloads from page 0 each time the screen comes back, and that reload is what applies a
 * store pick.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.SignInListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.SignInHttpAction;
import com.brivinex.eke.activity.model.vo.BossStoreVo;
import com.brivinex.eke.activity.model.vo.SalesSignVo;
import com.brivinex.eke.activity.view.widget.slidedate.ScreenInfo;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignInManagerActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements
        View.OnClickListener, SignInListAdapter.OnSignItemClickListener {
    // 消息
    private final static int MSG_SIGN_LIST = 2;

    // 请求码
    private static final int STORE_SELECT_REQUEST = 100;

    // 控件
    private RefreshNestedRecyclerViewLayout refreshLayout;

    /**
     * Header texts filled from each successful reply, not from the filters chosen locally.
     */
    private TextView storeFilterText, dateFilterText, signRatioLeftText, signRatioRightText, signDateText;

    private SignInListAdapter adapter;
    /**
     * Wrapper handed to the refresh layout; all list changes are notified through it.
     */
    private l<SignInListAdapter> adapterWrapper;

    /**
     * Backing list of adapter, changed only in SignInHandler.
     */
    private List<SalesSignVo> salesSignList;

    /**
     * Built in onCreate, before onResume sends the first request whose reply is posted to it.
     */
    private SignInHandler handler;

    // 选择结果
    private long storeId, searchDate, selectedDate;
    /**
     * storeId 0 means no store filter and selectedDate 0 means the current time; searchDate holds
     * the date the server returned, and the date picker compares against it.
     */
    private String storeName;

    /**
     * 500 rows per request; the offset is pageIndex * 500, so page 1 starts at row 500.
     */
    private int pageIndex = 0, PAGE_SIZE = 500;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in_manager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new SignInHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page on each resume, including after the store picker returns
        // (with the store it picked).
        pageIndex = 0;
        loadSignList();
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class SignInHandler extends Handler {
        private WeakReference<SignInManagerActivity> activityRef;

        public SignInHandler(SignInManagerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SignInManagerActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case MSG_SIGN_LIST:// 签到列表
                        boolean canAutoLoad = false;
                        List<SalesSignVo> list = (List<SalesSignVo>) msg.obj;
                        // An empty first page empties the list; an empty later page or a failed one
                        // leaves pageIndex and the list as they were. Either turns auto-load off.
                        if (null != list && list.size() > 0) {
                            if (activity.pageIndex == 0) {
                                activity.salesSignList.clear();
                                activity.salesSignList.addAll(list);
                                activity.adapterWrapper.p();
                            } else {
                                activity.salesSignList.addAll(list);
                                // Range notify for just the appended rows, starting at the first
                                // appended row.
                                activity.adapterWrapper.a(activity.salesSignList.size() - list.size(),
                                        list.size());
                            }
                            // Advances only after a non-empty page; auto-load stays on until a
                            // reply's all flag is set.
                            activity.pageIndex++;
                            canAutoLoad = msg.arg1 == 0;
                        } else if (null != list && activity.pageIndex == 0) {
                            activity.salesSignList.clear();
                            activity.adapterWrapper.p();
                        }
                        // Exactly one of b, c or a receives canAutoLoad, chosen by g first and
                        // then i.
                        activity.refreshLayout.setAutoLoadUsable(canAutoLoad);
                        if (activity.refreshLayout.g()) {// 正在刷新
                            activity.refreshLayout.b(canAutoLoad);
                        } else if (activity.refreshLayout.i()) {// 正在加载
                            activity.refreshLayout.c(canAutoLoad);
                        } else {
                            activity.refreshLayout.a(canAutoLoad);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void initData() {
        salesSignList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        storeFilterText = (TextView) findViewById(R.id.filter_store_text_view);
        dateFilterText = (TextView) findViewById(R.id.filter_date_text_view);
        signRatioLeftText = (TextView) findViewById(R.id.sign_ratio_left_text_view);
        signRatioRightText = (TextView) findViewById(R.id.sign_ratio_right_text_view);
        signDateText = (TextView) findViewById(R.id.sign_date_text_view);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findViewById(R.id.refresh_nested_layout);
    }

    @Override
    protected void initListener() {
        // Built in initListener, after initData has created the list it wraps.
        adapter = new SignInListAdapter(mContext, salesSignList);
        adapter.setOnSignItemClickListener(this);
        adapterWrapper = new l<>(adapter);
        refreshLayout.setAdapter(adapterWrapper);
        // Pull-to-refresh restarts at page 0, so the handler replaces the list instead of
        // appending.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                loadSignList();
            }
        });
        // Auto-load keeps pageIndex, which already points past the last page loaded.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadSignList();
            }
        });
        storeFilterText.setOnClickListener(this);
        dateFilterText.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);
        mTitleTextView.setText(getString(R.string.sign_manager_title));
    }

    private WheelDatePicker datePicker;

    /**
     * Builds a new picker each time it opens, preset to the current year, month and day from
     * Calendar.
     */
    private void showDatePicker() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.year_month_day_layout, null);
        View dateView = v.findViewById(R.id.timer_picker);
        ScreenInfo screenInfo = new ScreenInfo(this);
        datePicker = new WheelDatePicker(dateView, false);
        datePicker.textSize = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        datePicker.setDate(year, month, day);

        new MaterialDialog.Builder(mContext)
                .backgroundColor(Color.WHITE)
                .customView(v, false)
                .title(R.string.select_date_text).positiveColorRes(R.color.red)
                .positiveText(R.string.ok).negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    public void onPositive(MaterialDialog dialog) {
                        String selectedDateString = datePicker.getSelectedText();
                        // The picker text is split on '-' into year, month and day, and the month
                        // part is passed minus 1, so a middle part of 3 becomes 2.
                        String[] selectedDateStringArr = selectedDateString.split("-");
                        long newSelectedDate = DateUtils.getTimeInMillis(Integer.parseInt(selectedDateStringArr[0]),
                                Integer.parseInt(selectedDateStringArr[1]) - 1,
                                Integer.parseInt(selectedDateStringArr[2]), 1, 1);
                        // Compared with searchDate from the last reply; only a different value is
                        // stored in selectedDate and starts a reload from page 0.
                        if (newSelectedDate != searchDate) {
                            selectedDate = newSelectedDate;
                            pageIndex = 0;
                            loadSignList();
                        }
                        dialog.dismiss();
                    }

                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                }).build().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.filter_store_text_view:
                // The picked store is read in onActivityResult, and onResume then reloads the
                // list.
                Intent intent1 = new Intent(mContext, StoreSelectorActivity.class);
                startActivityForResult(intent1, STORE_SELECT_REQUEST);
                break;
            case R.id.filter_date_text_view:
                showDatePicker();
                break;
        }
    }

    @Override
    public void onSignItemClicked(View view, SalesSignVo signVo) {

    }

    /**
     * 加载签到列表
     */
    private void loadSignList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        // With storeId 0 no store filter is sent.
        if (storeId > 0) {
            params.put("storeId", String.valueOf(storeId));
            params.put("storeName", storeName);
        }
        // With no picked date, the current time is sent as the search date.
        if (selectedDate > 0) {
            params.put("searchDate", String.valueOf(selectedDate));
        } else {
            params.put("searchDate", String.valueOf(System.currentTimeMillis()));
        }
        // Offset from the page number: pageIndex 2 gives index 1000 and length 500.
        params.put("index", String.valueOf(pageIndex * PAGE_SIZE));
        params.put("length", String.valueOf(PAGE_SIZE));
        sendHttpRequest(params, SignInHttpAction.GET_SUPPLIER_OR_STORE_SIGN_LIST);
    }

    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (SignInHttpAction.GET_SUPPLIER_OR_STORE_SIGN_LIST.equals(event.actionEnum)) {// 签到列表
                // Obtained before the status check, so a failure posts a message with a null obj,
                // which leaves the list and pageIndex untouched and turns auto-load off.
                Message msg = handler.obtainMessage(MSG_SIGN_LIST);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {// 成功
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    msg.obj = JSONArray.parseArray(json.getString("salesSignList"), SalesSignVo.class);
                    msg.arg1 = json.getBoolean("all") ? 1 : 0;
                    signRatioLeftText.setText(String.valueOf(json.getLong("conntSignSales")));
                    signRatioRightText.setText("/" + json.getLong("countSales"));
                    // searchDate takes the date returned by the server; both date labels show it
                    // and showDatePicker compares against it.
                    searchDate = json.getLong("searchDate");
                    String dateDesc = DateUtils.formatDate(searchDate);
                    signDateText.setText(dateDesc + "\n已签到");
                    storeFilterText.setText(json.containsKey("storeName") ? json
                            .getString("storeName") : "全部门店");
                    dateFilterText.setText(DateUtils.formatDate(searchDate));
                } else {// 失败
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
                handler.sendMessage(msg);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case STORE_SELECT_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Reads data without a null check, relying on the store picker always setting
                    // a result intent with OK. onResume then loads the picked store.
                    BossStoreVo selectedStore = (BossStoreVo) data.getSerializableExtra("data");
                    // Picking the store that is already selected leaves the filters and pageIndex
                    // unchanged, though onResume still reloads.
                    if (null != selectedStore && selectedStore.getStoreId() != storeId) {
                        storeId = selectedStore.getStoreId();
                        storeName = selectedStore.getStoreName();
                        pageIndex = 0;
                    }
                }
                break;
        }
    }
}
