/*
 * Lists the current month's withdrawal applications for one of three statuses, 1, 2 or 3, chosen
 * by three tab rows and fetched 18 at a time. loadMonthRecords turns the month into a start and
 * end time, and requestRecords sends that range with the page offset. The response event is parsed
 * and posted through WithDrawRecordHandler to showRecords, which appends or replaces records and
 * updates the list's load-more state. Switching tabs resets pageIndex and marks requests still in
 * flight as stale so their responses are dropped. pendingRequests and staleResponses are only
 * touched inside blocks synchronized on the fragment.
 */
package com.brivinex.eke.activity.view.fragment.AccountManager;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.AccountHttpAction;
import com.brivinex.eke.activity.model.vo.WithDrawRecordDetailVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 提现记录：按已提交、申请成功、申请失败三种状态分页显示本月的记录
 */

public class WithDrawRecordDetailFragment extends
        NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {

    // 提现记录流程这三个节点，当当前节点被点击是，要显示其下的心流，其余灰色三角形隐藏
    private LinearLayout submittedLayout, applyForSuccessLayout, applyForFailureLayout;
    private TextView submittedText, applyForSuccessText, applyForFailureText;
    private View submittedIndicator, applyForSuccessIndicator, applyForFailureIndicator;

    private Calendar calendar;
    /**
     * year and month are read once in initData. month is Calendar's 0-based value, so
     * loadMonthRecords adds 1.
     */
    private int year, month;
    private RefreshNestedListViewLayout recordList;
    /**
     * Adapter built over records. Each row shows the follow code, the formatted creation time and
     * the amount.
     */
    private f<WithDrawRecordDetailVo> recordAdapter;
    private List<WithDrawRecordDetailVo> records;
    /**
     * pageIndex counts pages already shown for the current status and advances only on a non-empty
     * page. status is the value sent to the server and starts at 1 to match the default tab.
     */
    private int pageIndex = 0, status = 1;
    // 尚未返回的请求数，以及切换状态后需要丢弃的旧请求返回数
    private int pendingRequests = 0, staleResponses = 0;
    private static final int MSG_WITHDRAW_RECORDS = 0X01;
    private WithDrawRecordHandler handler;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_applyfor_withdraw_record;
    }

    /**
     * Applies one parsed page. A non-empty page replaces the list on page 0 and appends otherwise,
     * then pageIndex advances. An empty page adds nothing but clears old records on page 0, and a
     * null obj clears everything. The resulting hasMore then drives the list view's auto-load
     * setting and its completion call.
     */
    @SuppressWarnings("unchecked")
    private void showRecords(Message msg) {
        List<WithDrawRecordDetailVo> records = null;
        boolean hasMore = false;
        if (msg.obj != null) {
            if (msg.obj instanceof List) {
                records = (List<WithDrawRecordDetailVo>) msg.obj;
            }
            if (records != null && records.size() > 0) {
                if (pageIndex == 0) {
                    this.records.clear();
                }
                this.records.addAll(records);
                recordAdapter.notifyDataSetChanged();
                pageIndex = pageIndex + 1;
                // If "all" is true, arg1 is 1 and hasMore stays false. A missing key leaves arg1
                // at 0 from obtainMessage, so another page is expected.
                hasMore = msg.arg1 == 0;
            } else {
                // 第一页为空时清掉上一个状态留下的记录
                if (pageIndex == 0) {
                    this.records.clear();
                    recordAdapter.notifyDataSetChanged();
                }
                recordAdapter.f(true);
            }
            if (!hasMore) {
                recordAdapter.f(true);
            }
        } else {
            this.records.clear();
            recordAdapter.notifyDataSetChanged();
        }
        recordList.setAutoLoadUsable(hasMore);
        // g() is checked before i(), and that order decides whether b, c or a receives hasMore.
        if (recordList.g()) {
            recordList.b(hasMore);
        } else if (recordList.i()) {
            recordList.c(hasMore);
        } else {
            recordList.a(hasMore);
        }
    }

    /**
     * Holds the fragment weakly so pending messages don't keep it alive. Messages that arrive
     * after it is collected are ignored.
     */
    private static class WithDrawRecordHandler extends Handler {

        private WeakReference<WithDrawRecordDetailFragment> fragmentRef;

        public WithDrawRecordHandler(WithDrawRecordDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WITHDRAW_RECORDS: {
                    fragmentRef.get().showRecords(msg);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handler exists from onCreate onward, ahead of the first request sent in initData.
        handler = new WithDrawRecordHandler(this);
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        submittedLayout = findView(R.id.ll_submitted);
        submittedText = findView(R.id.tv_submitted);
        submittedIndicator = findView(R.id.v_show_1);

        applyForSuccessLayout = findView(R.id.ll_apply_for_success);
        applyForSuccessText = findView(R.id.tv_apply_for_success);
        applyForSuccessIndicator = findView(R.id.v_show_2);

        applyForFailureLayout = findView(R.id.ll_apply_for_failure);
        applyForFailureText = findView(R.id.tv_apply_for_failure);
        applyForFailureIndicator = findView(R.id.v_show_3);

        recordList = findView(R.id.rl_withdraw_record);
        recordList.setEmptyLayoutTextContent("暂无记录");

        submittedLayout.setOnClickListener(this);
        applyForSuccessLayout.setOnClickListener(this);
        applyForFailureLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // records must exist before the adapter below is built on it.
        records = new ArrayList<>();
        titleView.setText(R.string.apply_withdraw_record);
        // 默认选中“已提交”

        submittedText.setTextColor(activity.getResources().getColor(R.color.dominant_color));
        submittedIndicator.setVisibility(View.VISIBLE);
        applyForSuccessText.setTextColor(Color.parseColor("#333333"));
        applyForSuccessIndicator.setVisibility(View.GONE);
        applyForFailureText.setTextColor(Color.parseColor("#333333"));
        applyForFailureIndicator.setVisibility(View.GONE);

        // The month is fixed here. Every later request, tab switches included, uses this same year
        // and month.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);

        recordAdapter = new f<WithDrawRecordDetailVo>(activity, R.layout.activity_income_detail, records) {
            @Override
            protected void a(final int position, final c holder, final WithDrawRecordDetailVo detail) {
                holder.a(R.id.tv_order_code, "订单号:" + detail.getFollowCode());
                holder.a(R.id.tv_order_time, DateUtils.formatDateTime(detail.getGmtCreate()));
                holder.a(R.id.tv_income_money, detail.getAmount() + "元");
            }
        };
        recordList.setAdapter(recordAdapter);
        // Pull-to-refresh is switched off, yet both listeners request the current status. The page
        // they fetch is whatever pageIndex holds at that moment.
        recordList.setRefreshUsable(false);
        recordList.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                loadMonthRecords(status);
            }
        });
        recordList.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadMonthRecords(status);
            }
        });
        // First load, for status 1 at pageIndex 0.
        loadMonthRecords(status);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.ll_submitted: // 已提交
                submittedText.setTextColor(activity.getResources().getColor(R.color.dominant_color));
                submittedIndicator.setVisibility(View.VISIBLE);
                applyForSuccessText.setTextColor(Color.parseColor("#333333"));
                applyForSuccessIndicator.setVisibility(View.GONE);
                applyForFailureText.setTextColor(Color.parseColor("#333333"));
                applyForFailureIndicator.setVisibility(View.GONE);

                // Restarting at page 0 means the next non-empty page replaces the previous tab's
                // records.
                pageIndex = 0;
                // Every request still in flight belongs to the old tab, and counting them as stale
                // makes the response handler drop that many responses. With two pending,
                // staleResponses becomes 2 and the new request raises pendingRequests to 3. The
                // first two responses to arrive are then discarded.
                synchronized (this) {
                    staleResponses = pendingRequests;
                }
                status = 1;
                loadMonthRecords(status);
                break;
            case R.id.ll_apply_for_success: // 申请成功
                applyForSuccessText.setTextColor(activity.getResources().getColor(R.color.dominant_color));
                applyForSuccessIndicator.setVisibility(View.VISIBLE);
                submittedText.setTextColor(Color.parseColor("#333333"));
                submittedIndicator.setVisibility(View.GONE);
                applyForFailureText.setTextColor(Color.parseColor("#333333"));
                applyForFailureIndicator.setVisibility(View.GONE);

                // Same reset as the first tab, followed by status 2.
                pageIndex = 0;
                synchronized (this) {
                    staleResponses = pendingRequests;
                }
                status = 2;
                loadMonthRecords(status);
                break;
            case R.id.ll_apply_for_failure: // 申请失败
                applyForFailureText.setTextColor(activity.getResources().getColor(R.color.dominant_color));
                applyForFailureIndicator.setVisibility(View.VISIBLE);
                submittedText.setTextColor(Color.parseColor("#333333"));
                submittedIndicator.setVisibility(View.GONE);
                applyForSuccessText.setTextColor(Color.parseColor("#333333"));
                applyForSuccessIndicator.setVisibility(View.GONE);

                // Same reset again, followed by status 3.
                pageIndex = 0;
                synchronized (this) {
                    staleResponses = pendingRequests;
                }
                status = 3;
                loadMonthRecords(status);
                break;
            default:
                break;
        }
    }

    /**
     * The range runs from the first day at 00:00:00 to the last day at 23:59:59, using
     * DateUtils.getDaysOfMonth with the 1-based month, so Calendar month 1 appears as 2 in both
     * strings. A ParseException only prints the trace, and no request is sent.
     */
    public void loadMonthRecords(int status) {
        try {
            long startTime = DateUtils.parseDateTime(year + "-" + (month + 1) + "-1 00:00:00");
            long endTime = DateUtils.parseDateTime(year + "-" + (month + 1) + "-" + DateUtils.getDaysOfMonth(year, (month + 1)) + " 23:59:59");
            requestRecords(status, startTime, endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void requestRecords(int status, long startTime, long endTime) {
        // Offset for the current page with a fixed page size of 18: page 0 starts at 0 and page 2
        // at 36.
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("status", Integer.toString(status));
        params.put("gmtCreateStart", String.valueOf(startTime));
        params.put("gmtCreateEnd", String.valueOf(endTime));
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(18));
        // Counted before sending, so a tab switch from here on treats this request as in flight.
        synchronized (this) {
            pendingRequests++;
        }
        sendHttpRequest(params, AccountHttpAction.GET_SALES_APPLY_WITHDRAW);
    }

    @Override
    @Subscribe
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            // Each response lowers the pending count but never below 0. While stale responses
            // remain, this one is consumed and dropped without touching the list.
            if (event.actionEnum.equals(AccountHttpAction.GET_SALES_APPLY_WITHDRAW)) {
                synchronized (this) {
                    if (pendingRequests > 0) {
                        pendingRequests--;
                    }
                    if (staleResponses > 0) {
                        staleResponses--;
                        return true;
                    }
                }
                // The list is parsed here and posted to handler, so showRecords runs on the thread
                // that built the handler in onCreate.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject resultJo = JSONObject.parseObject((String) event.obj);
                    if (resultJo != null) {
                        Message msg = handler.obtainMessage(MSG_WITHDRAW_RECORDS);
                        if (resultJo.containsKey("all")) {
                            msg.arg1 = resultJo.getBoolean("all") ? 1 : 0;
                        }
                        if (resultJo.containsKey("voList")) {
                            msg.obj = JSONArray.parseArray(resultJo.getString("voList"), WithDrawRecordDetailVo.class);
                        } else {
                            // A missing "voList" posts null, which showRecords treats as clearing
                            // the list.
                            msg.obj = null;
                        }
                        msg.sendToTarget();
                    }
                } else {
                    CommonUtils.showHttpResponseToast(activity, event);
                }
            }
        }
        return true;
    }

    @Override
    public void goBack() {
        finishFragment();
    }
}
