/*
 * Shows a paged list of account withdrawal records for one selected calendar month, along with
 * that month's withdrawn total. initData starts on the current month and calls loadRecords, which
 * turns year and month into start and end timestamps; requestRecords then asks for one page of 18
 * records at offset pageIndex * 18. The response arrives in onReceiveHttpResponseEvent, which sets
 * the total label and posts the parsed list through WithDrawRecordHandler to handleRecords;
 * handleRecords merges the page into recordList and advances pageIndex. Confirming a month in the
 * date dialog resets pageIndex to 0, so the next response replaces the list instead of appending
 * to it.
 */
package com.brivinex.eke.activity.view.fragment.AccountManager;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.AccountHttpAction;
import com.brivinex.eke.activity.model.vo.WithDrawRecordVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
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

public class WithDrawRecordFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {
    /**
     * The what value that onReceiveHttpResponseEvent sends and WithDrawRecordHandler dispatches to
     * handleRecords.
     */
    private static final int MSG_LOAD_RECORDS = 0x01;
    private LinearLayout withdrawInfoLayout;
    private TextView selectTimeView;
    private TextView totalMoneyView;
    private RefreshNestedListViewLayout recordListLayout;
    private f<WithDrawRecordVo> adapter;
    private List<WithDrawRecordVo> recordList;
    private WheelDatePicker datePicker;
    private Calendar calendar;
    private Dialog pickerDialog;
    /**
     * Selected year and month. month is zero-based, as returned by Calendar.MONTH, so it is
     * shifted by one wherever it is shown or sent.
     */
    private int year;
    private int month;
    /**
     * Number of pages already merged for the current month. It is 0 before the first page, grows
     * in handleRecords, and is reset only when a new month is confirmed.
     */
    private int pageIndex = 0;
    private WithDrawRecordHandler handler;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.ll_withdraw_info:
                // Falls through into default, which only breaks.
                showDatePicker();
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_withdraw_record;
    }

    /**
     * msg.obj holds the parsed list, or null when the response had no voList. msg.arg1 is 1 when
     * the server reported "all".
     */
    private void handleRecords(Message msg){
        List<WithDrawRecordVo> record = null;
        boolean shouldLoadMore = false;
        // A response with no voList empties the list whatever page was requested.
        if (msg.obj != null) {
            if (msg.obj instanceof List) {
                record = (List<WithDrawRecordVo>) msg.obj;
            }
            if (record != null && record.size() > 0) {
                // On the first page of a month, old rows are dropped before the new ones are
                // added. Later pages are appended, so with 18 rows shown and 18 more received the
                // list holds 36.
                if (pageIndex == 0)
                    recordList.clear();
                recordList.addAll(record);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // arg1 is 1 once the server reports that all records were delivered
                shouldLoadMore = msg.arg1 == 0;
            } else {
                // An empty page after the first leaves the rows already shown. Only an empty first
                // page clears the list.
                if (pageIndex == 0) {
                    recordList.clear();
                    adapter.notifyDataSetChanged();
                }
                adapter.f(true);
            }
            if (!shouldLoadMore) {
                adapter.f(true);
            }
        } else {
            recordList.clear();
            adapter.notifyDataSetChanged();
        }
        // Auto-loading is switched on only after a non-empty page that did not report all records
        // delivered.
        recordListLayout.setAutoLoadUsable(shouldLoadMore);
        if (recordListLayout.g()) {
            recordListLayout.b(shouldLoadMore);
        } else if (recordListLayout.i()) {
            recordListLayout.c(shouldLoadMore);
        } else {
            recordListLayout.a(shouldLoadMore);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WithDrawRecordHandler(this);
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        withdrawInfoLayout = findView(R.id.ll_withdraw_info);
        selectTimeView = findView(R.id.tv_select_time);
        totalMoneyView = findView(R.id.tv_total_money);
        recordListLayout = findView(R.id.rl_withdraw_record);
        recordListLayout.setEmptyLayoutTextContent("暂无提现记录");
    }

    @Override
    protected void initData() {
        recordList = new ArrayList<>();
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        updateDateLabel();
        titleTextView.setText(R.string.income_detail);
        withdrawInfoLayout.setOnClickListener(this);
        // Each row shows a fixed label, the formatted creation time and the amount with a yuan
        // suffix.
        adapter = new f<WithDrawRecordVo>(context, R.layout.activity_income_detail, recordList) {
            @Override
            protected void a(int position, c holder, WithDrawRecordVo recordVo) {
                holder.a(R.id.tv_order_code, "账户提现");
                holder.a(R.id.tv_order_time, DateUtils.formatDateTime(recordVo.getGmtCreate()));
                holder.a(R.id.tv_income_money, recordVo.getAmount() + "元");
            }
        };
        recordListLayout.setAdapter(adapter);
        // Pull-to-refresh is disabled, but both listeners still call loadRecords. That call
        // requests the page at the current pageIndex, so it continues from the last page rather
        // than reloading the first.
        recordListLayout.setRefreshUsable(false);
        recordListLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                loadRecords();
            }
        });
        recordListLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadRecords();
            }
        });
        // The first request covers the current month with pageIndex 0.
        loadRecords();
    }


    @Override
    @Subscribe
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        // Only events that the base class does not consume are handled here. Every path returns
        // true.
        if (!super.onReceiveHttpResponseEvent(eventMessage)) {
            if (eventMessage.actionEnum.equals(AccountHttpAction.GET_SALES_WITHDRAW_LOG_LIST)) {
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String json = (String) eventMessage.obj;
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    // The message comes from the handler created in onCreate, so handleRecords
                    // runs on that handler's thread and touches the list and adapter there. The
                    // total label, by contrast, is set directly in this method.
                    Message msg = handler.obtainMessage(MSG_LOAD_RECORDS);
                    if (jsonObject.containsKey("all")) {
                        // Encoded as 1 or 0 because Message carries only int arguments.
                        msg.arg1 = jsonObject.getBoolean("all") ? 1 : 0;
                    }
                    if (jsonObject.containsKey("voList")) {
                        msg.obj = JSONArray.parseArray(jsonObject.getString("voList"), WithDrawRecordVo.class);
                    } else {
                        msg.obj = null;
                    }
                    msg.sendToTarget();
                    if (jsonObject.containsKey("countAmount")) {
                        String amount = jsonObject.getString("countAmount");
                        // The total is formatted into the string resource as text. It falls back
                        // to "0" when countAmount is missing.
                        totalMoneyView.setText(String.format(context.getString(R.string.total_withdraw_money), amount));
                    } else {
                        totalMoneyView.setText(String.format(context.getString(R.string.total_withdraw_money), "0"));
                    }
                } else {
                    String errorMsg = (String) eventMessage.obj;
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    // On a failed request, the first page clears the list, while later pages keep
                    // the rows already loaded. pageIndex is not changed, so the next load asks for
                    // the same offset again.
                    if (pageIndex == 0) {
                        recordList.clear();
                    }
                    adapter.a(false);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
            return true;
        }
        return true;
    }

    public void updateDateLabel() {
        // month + 1 converts the zero-based month for display.
        selectTimeView.setText(year + "年" + (month + 1) + "月");
    }

    public void loadRecords() {
        try {
            // The range runs from day 1 at 00:00:00 to the last day at 23:59:59, and
            // getDaysOfMonth takes the one-based month. For example, month field 1 becomes "-2-1
            // 00:00:00" through "-2-<days> 23:59:59".
            long start = DateUtils.parseDateTime(year + "-" + (month + 1) + "-1 00:00:00");
            long end = DateUtils.parseDateTime(year + "-" + (month + 1) + "-" + DateUtils.getDaysOfMonth(year, (month + 1)) + " 23:59:59");
            requestRecords(start, end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void requestRecords(long start, long end) {
        // 18 records per page
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        params.put("gmtCreateStart", String.valueOf(start));
        params.put("gmtCreateEnd", String.valueOf(end));
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(18));
        sendHttpRequest(params, AccountHttpAction.GET_SALES_WITHDRAW_LOG_LIST);
    }

    public void showDatePicker() {
        // The dialog and picker are built once and then reused. calendar is the instance created
        // in initData, so the picker's start year is the year at which the fragment loaded its
        // data.
        if (pickerDialog == null) {
            pickerDialog = new Dialog(context, R.style.pop_window_dialog);
            View contentView = View.inflate(context, R.layout.year_month_day_and_title_layout, null);
            View picker = contentView.findViewById(R.id.timer_picker);
            datePicker = new WheelDatePicker(picker, false);
            datePicker.screenHeight = AndroidUtils.getScreenHeight(context);
            datePicker.setStartYear(calendar.get(Calendar.YEAR));
            datePicker.setDate(year, month, 0);
            TextView right_tv = (TextView) contentView.findViewById(R.id.right_tv);
            TextView left_tv = (TextView) contentView.findViewById(R.id.left_tv);
            left_tv.setText(context.getString(R.string.cancel));
            right_tv.setText(context.getString(R.string.confirm));
            right_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The year is rebuilt from the wheel position as the minimum year plus the
                    // item index. The month wheel index is used directly as the zero-based month.
                    year = datePicker.getMinYear() + datePicker.getYearWheel().getCurrentItem();
                    month = datePicker.getMonthWheel().getCurrentItem();
                    // The reset must come before loadRecords so that the request uses offset 0 and
                    // handleRecords clears the previous month's rows.
                    pageIndex = 0;
                    updateDateLabel();
                    loadRecords();
                    pickerDialog.dismiss();
                }
            });

            left_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog. The wheels are moved back to the stored
                    // year and month the next time the dialog opens.
                    pickerDialog.dismiss();
                }
            });
            pickerDialog.setContentView(contentView);
            Window dialogWindow = pickerDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.window_animation);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog is anchored to the bottom of the screen at full screen width.
            lp.width = AndroidUtils.getScreenWidth(context);
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        } else {
            // Reopening the dialog puts the wheels back on the confirmed year and month by turning
            // the year into an index from the picker's minimum year.
            int yearIndex = year - datePicker.getMinYear();
            datePicker.getYearWheel().setCurrentItem(yearIndex);
            datePicker.getMonthWheel().setCurrentItem(month);
        }
        pickerDialog.show();
    }

    @Override
    public void goBack() {
        onBackPressed();
        // This runs after onBackPressed, each time this screen is left through the back image.
        MyAccountFragment.resetCanNavigate();
    }

    /**
     * The handler is static and holds the fragment only through a WeakReference, so queued
     * messages do not keep the fragment reachable. A message that arrives after the fragment has
     * been collected is dropped.
     */
    private static class WithDrawRecordHandler extends Handler {
        private WeakReference<WithDrawRecordFragment> fragmentRef;

        public WithDrawRecordHandler(WithDrawRecordFragment fragment) {
            fragmentRef = new WeakReference<WithDrawRecordFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if(fragmentRef==null||fragmentRef.get()==null)
                return;
            switch (msg.what){
                case MSG_LOAD_RECORDS:
                    fragmentRef.get().handleRecords(msg);
                    break;
            }
        }
    }
}
