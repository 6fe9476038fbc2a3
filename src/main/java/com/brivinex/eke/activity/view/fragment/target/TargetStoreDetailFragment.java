/*
 * Shows one quota's daily items for a chosen day, with each item's completion value for that day.
 * initData reads the quota id and the base item list from the arguments. The shared calendar holds
 * the selected day. Arrow clicks, the date dialog and the first setup each move that calendar,
 * update the title and send a request carrying the day's timestamp. The HTTP response is parsed
 * and passed through a weakly referenced Handler to onQuotaListLoaded. That method copies
 * completion values into the base items, matched by quota setting id, and refreshes the list.
 * Tapping a type 1 row opens a web view with that row's parameters.
 */
package com.brivinex.eke.activity.view.fragment.target;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.QuotaItemDailyAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.vo.QuotaItemDailyVo;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TargetStoreDetailFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {
    private ImageView backImageView;
    private ImageView leftTimeImageView;
    private TextView titleTextView;
    private ImageView rightTimeImageView;
    private Dialog dateDialog;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    /**
     * The only message code QuotaListHandler dispatches.
     */
    private static final int MSG_QUOTA_LIST = 1;
    private QuotaItemDailyAdapter quotaAdapter;
    private l<QuotaItemDailyAdapter> refreshAdapter;
    private QuotaListHandler handler;
    /**
     * The same list object is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private List<QuotaItemDailyVo> quotaItems = new ArrayList<>();
    /**
     * Base rows from the arguments. Each reload copies them into quotaItems, so completion values
     * set on these objects are the ones displayed.
     */
    private List<QuotaItemDailyVo> dailyItems = new ArrayList<>();
    private Calendar calendar;
    private long quotaId;
    private WheelDateVo selectedDate;

    @Override
    protected void initData() {
        // The no-argument Handler constructor binds to the looper of the thread running initData,
        // and loaded lists are handled on that thread.
        handler = new QuotaListHandler(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("quota_id")) {
                // The stored value must be a Long; the cast and the unboxing into the long field
                // require it.
                quotaId = (Long) bundle.get("quota_id");
            }
            if (bundle.containsKey("data")) {
                // Replaces the empty default list; when the key is absent the default empty list
                // is kept.
                dailyItems = bundle.getParcelableArrayList("data");
                if (dailyItems != null) {
                    int size = dailyItems.size();
                    for (int i = 0; i < size; i++) {
                        QuotaItemDailyVo vo = dailyItems.get(i);
                        // insert a separator item between the first type 1 item and a following type 2 item
                        if (vo.getType() == 1 && i + 1 < size && dailyItems.get(i + 1).getType() == 2) {
                            QuotaItemDailyVo vo1 = new QuotaItemDailyVo();
                            vo1.setType(3);
                            // The pre-increment inserts at i + 1, between the matching pair, and
                            // the break stops after one insertion. Example: types [1, 1, 2, 2]
                            // match at i = 1 and become [1, 1, 3, 2, 2].
                            dailyItems.add(++i, vo1);
                            break;
                        }
                    }
                }
            }
        }
        // Hour, minute and millisecond are zeroed, and this calendar is then the selected day
        // shared by shiftDate, the dialog, loadQuotaList and the row click.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void initView() {
        backImageView = (ImageView) findView(R.id.back_image_view);
        leftTimeImageView = (ImageView) findView(R.id.left_time_image_view);
        titleTextView = (TextView) findView(R.id.title_text_view);
        rightTimeImageView = (ImageView) findView(R.id.right_time_image_view);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_recycler_view_layout);
    }

    @Override
    protected void setupView() {
        backImageView.setOnClickListener(this);
        leftTimeImageView.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        rightTimeImageView.setOnClickListener(this);
        // The refresh layout is given the wrapper, so later refreshes go through refreshAdapter.
        quotaAdapter = new QuotaItemDailyAdapter(mContext, quotaItems);
        refreshAdapter = new l<QuotaItemDailyAdapter>(quotaAdapter);
        refreshLayout.setAdapter(refreshAdapter);
        ((RefreshRecyclerView) refreshLayout.getRefreshableView()).setOnItemClickListener(new RefreshRecyclerView.a_2() {
            @Override
            public void a(RecyclerView parent, int position, View view) {
                // The position is checked against quotaItems, and only type 1 rows respond, so
                // separator and type 2 rows do nothing.
                if (position >= 0 && position < quotaItems.size()) {
                    QuotaItemDailyVo vo = quotaItems.get(position);
                    if (vo.getType() == 1) {
                        StringBuilder outParams = new StringBuilder(96);
                        long finishTime = vo.getDailyTime();
                        // A row with no daily time uses the currently selected day's millis
                        // instead.
                        if (finishTime == 0) {
                            finishTime = calendar.getTimeInMillis();
                        }
                        // Builds a hash-route query carrying the finish time, the quota and
                        // setting ids, the unit, the title, the sales id and the token. The result
                        // is passed whole as the data extra, and the name extra carries
                        // NormalWebViewFragment's simple class name.
                        outParams.append("https://mall.store.example/mall5/appadvice.html").append("#/manageradvice?")
                                .append("finishTime=").append(finishTime).append("&quotaId=").append(vo.getQuotaId())
                                .append("&quotaSettingId=").append(vo.getQuotaSettingId())
                                .append("&unit=").append(vo.getUnit()).append("&title=").append(vo.getItemName())
                                .append("&salesId=").append(mAppLike.getSalesId())
                                .append("&token=").append(mAppLike.getToken());
                        Intent intent = new Intent(mContext, WebViewUIActivity.class);
                        intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
                        intent.putExtra("data", outParams.toString());
                        startActivity(intent);
                    }
                }
            }
        });
        refreshLayout.setAutoLoadUsable(false);
        // An offset of zero only fills the title from today's date, because shiftDate skips
        // loading when the offset is zero; the explicit call below does the first load.
        shiftDate(0);
        loadQuotaList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_target_detail;
    }

    private void loadQuotaList() {
        // The dialog is dismissed in onReceiveHttpResponseEvent for this action, on both success
        // and failure.
        showProgressDialog();
        Map<String, String> param = new HashMap<>();
        param.put("token", mAppLike.getToken());
        param.put("quotaId", String.valueOf(quotaId));
        // The selected day's millis are sent as a decimal string, so every date change alters only
        // this parameter.
        param.put("dailyTime", String.valueOf(calendar.getTimeInMillis()));
        sendRequest(param, TargetHttpAction.GET_QUOTA_LIST_FOR_DAILY);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Only events the base class did not handle are examined here, and the method reports true
        // in every case.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (TargetHttpAction.GET_QUOTA_LIST_FOR_DAILY.equals(message.actionEnum)) {
                dismissProgressDialog();
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // On success message.obj is cast to String and parsed; when parsing yields
                    // null no message is sent and the list stays as it was.
                    JSONObject obj = JSONObject.parseObject((String) message.obj);
                    Message msg = handler.obtainMessage(MSG_QUOTA_LIST);
                    if (obj != null) {
                        // When the key is missing, msg.obj stays null and onQuotaListLoaded sets
                        // every completion value to zero.
                        if (obj.containsKey("quotaItemDailyList")) {
                            msg.obj = JSONArray.parseArray(obj.getString("quotaItemDailyList"), QuotaItemDailyVo.class);
                        }
                        // The update is posted instead of applied directly, so the list changes
                        // happen on the handler's thread.
                        handler.sendMessage(msg);
                    }
                } else {
                    CommonUtils.showHttpResponseToast(mContext, message);
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.title_text_view:
                showDatePickerDialog();
                break;
            case R.id.left_time_image_view:
                shiftDate(-1);
                break;
            case R.id.right_time_image_view:
                shiftDate(1);
                break;
            default:
                break;
        }
    }

    /**
     * 滑动日期
     */
    private void shiftDate(int offset) {
        // Calendar.add carries across month and year ends. Example: 2024.1.1 shifted by -1 becomes
        // 2023.12.31.
        calendar.add(Calendar.DATE, offset);
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DATE);
        if (selectedDate == null) {
            selectedDate = new WheelDateVo();
        }
        selectedDate.setYear(mYear);
        selectedDate.setMonth(mMonth);
        selectedDate.setDay(mDay);
        // Calendar months are zero-based, so one is added for display only; selectedDate keeps the
        // zero-based month.
        titleTextView.setText(selectedDate.getYear() + "." + (selectedDate.getMonth() + 1) + "." + selectedDate.getDay());
        // Each arrow click reloads for the new day.
        if (offset != 0) {
            loadQuotaList();
        }
    }

    private void showDatePickerDialog() {
        // A new dialog and picker are built on every title click, and the field keeps only the
        // latest one so onStop can dismiss it.
        dateDialog = new Dialog(mContext, R.style.pop_window_dialog);
        View view = View.inflate(mContext, R.layout.year_month_day_and_title_layout, null);
        View timepickerview = view.findViewById(R.id.timer_picker);
        final WheelDatePicker wheelMainDate = new WheelDatePicker(timepickerview, false);
        wheelMainDate.textSize = AndroidUtils.getScreenHeight(mContext);

        //获得当前的日期
        Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DATE);
        int currentYear, currentMonth, currentDay;
        // With no date chosen yet, today is recorded as the selection and the wheels open on it.
        if (selectedDate == null) {
            selectedDate = new WheelDateVo();
            selectedDate.setYear(mYear);
            selectedDate.setMonth(mMonth);
            selectedDate.setDay(mDay);
            currentYear = mYear;
            currentMonth = mMonth;
            currentDay = mDay;
        } else {
            currentYear = selectedDate.getYear();
            currentMonth = selectedDate.getMonth();
            currentDay = selectedDate.getDay();
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.title_tv);
        TextView tvSubmit = (TextView) view.findViewById(R.id.right_tv);
        TextView tvCancel = (TextView) view.findViewById(R.id.left_tv);
        tvCancel.setText(R.string.cancel);
        tvSubmit.setText(R.string.done);
        tvTitle.setText(R.string.date_select_hint);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel puts the wheels back to the last confirmed date before closing, leaving
                // the selection and calendar unchanged.
                int year = selectedDate.getYear() - wheelMainDate.getStartYear();
                wheelMainDate.getYearWheel().setCurrentItem(year);
                wheelMainDate.getMonthWheel().setCurrentItem(selectedDate.getMonth());
                wheelMainDate.getDayWheel().setCurrentItem(selectedDate.getDay(), true);
                dateDialog.dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel items are read back as offsets: year from the start year, month
                // zero-based, and the day item treated as day minus one. That is why one is added
                // to the day item when it is read.
                int year = wheelMainDate.getStartYear() + wheelMainDate.getYearWheel().getCurrentItem();
                int month = wheelMainDate.getMonthWheel().getCurrentItem();
                int day = wheelMainDate.getDayWheel().getCurrentItem() + 1;
                selectedDate.setYear(year);
                selectedDate.setMonth(month);
                selectedDate.setDay(day);
                titleTextView.setText(selectedDate.getYear() + "." + (selectedDate.getMonth() + 1) + "." + selectedDate.getDay());

                // Only year, month and day are set, so the time fields zeroed in initData are kept
                // and the reload uses the new day.
                calendar.set(Calendar.YEAR, selectedDate.getYear());
                calendar.set(Calendar.MONTH, selectedDate.getMonth());
                calendar.set(Calendar.DATE, selectedDate.getDay());
                loadQuotaList();
                dateDialog.dismiss();
            }
        });
        // The end year is the current year, taken from today's calendar rather than the selected
        // one.
        wheelMainDate.setEndYear(c.get(Calendar.YEAR));
        // Opens the wheels on the confirmed selection, or on today when none exists.
        wheelMainDate.setDate(currentYear, currentMonth, currentDay);
        dateDialog.setContentView(view);
        Window win = dateDialog.getWindow();
        win.setWindowAnimations(R.style.window_animation);
        // The dialog window spans the full screen width, sits at the bottom, and uses the window
        // animation style.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(mContext);
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        dateDialog.show();
    }

    private void onQuotaListLoaded(Message msg) {
        if (msg != null) {
            // The rows are rebuilt from the base items each time, so the separator inserted in
            // initData is kept across reloads.
            quotaItems.clear();
            quotaItems.addAll(dailyItems);
            if (msg.obj != null) {
                @SuppressWarnings("unchecked")
                List<QuotaItemDailyVo> list = (List<QuotaItemDailyVo>) msg.obj;
                if (list != null && !list.isEmpty()) {
                    // Server entries are keyed by quota setting id; on duplicate ids the later
                    // entry wins.
                    Map<Long, QuotaItemDailyVo> map = new HashMap<>();
                    for (QuotaItemDailyVo vo : list) {
                        map.put(vo.getQuotaSettingId(), vo);
                    }
                    // Example: the server returns setting 5 with 0.8, and the base items have
                    // settings 5 and 7; they show 0.8 and 0.0. Writing to dailyItems updates
                    // quotaItems because both lists hold the same objects.
                    for (QuotaItemDailyVo vo : dailyItems) {
                        if (map.containsKey(vo.getQuotaSettingId())) {
                            vo.setComplete(map.get(vo.getQuotaSettingId()).getComplete());
                        } else {
                            vo.setComplete(0.0);
                        }
                    }
                } else {
                    // An empty or missing server list clears every row's completion value, so
                    // values from an earlier day do not carry over.
                    for (QuotaItemDailyVo vo : quotaItems) {
                        vo.setComplete(0.0);
                    }
                }
            } else {
                for (QuotaItemDailyVo vo : quotaItems) {
                    vo.setComplete(0.0);
                }
            }
            // The wrapper is notified, not the inner adapter, since it is the wrapper the layout
            // holds.
            refreshAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is closed when the fragment stops, and a later title click builds a new one.
        if (dateDialog != null) {
            dateDialog.dismiss();
            dateDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Pending list messages are dropped so onQuotaListLoaded does not run after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive; once the
     * fragment is collected, messages are ignored.
     */
    private static class QuotaListHandler extends Handler {
        private WeakReference<TargetStoreDetailFragment> fragmentRef;

        public QuotaListHandler(TargetStoreDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_QUOTA_LIST:
                    fragmentRef.get().onQuotaListLoaded(msg);
                    break;
                default:
                    break;
            }
        }
    }
}
