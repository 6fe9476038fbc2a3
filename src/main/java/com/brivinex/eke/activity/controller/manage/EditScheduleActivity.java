/*
 * Lists each salesperson with an avatar, online or offline status, and markers for whether they
 * work this month and next month. Each row's edit button opens SalesScheduleActivity with that
 * salesperson's id. The list is requested again on every onResume and on pull-to-refresh.
 * onReceiveHttpResponseEvent calls EditScheduleHandler.handleMessage directly on the posting
 * thread in every branch. The handler replaces the rows, toggles the empty view and updates the
 * refresh layout.
 */
package com.brivinex.eke.activity.controller.manage;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter2.BaseRecyclerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.SalesManageHttpAction;
import com.brivinex.eke.activity.model.vo.SalesWorkStatus;
import com.brivinex.eke.activity.view.widget.CircleImageView;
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

public class EditScheduleActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private RefreshNestedRecyclerViewLayout refreshLayout;
    private TextView emptyView;

    private l<BaseRecyclerAdapter<SalesWorkStatus>> wrapperAdapter;
    private BaseRecyclerAdapter<SalesWorkStatus> scheduleAdapter;
    /**
     * Shared backing list: the adapter is given this instance in initData, and the handler refills
     * it in place.
     */
    private List<SalesWorkStatus> schedules;

    private EditScheduleHandler handler;
    private static final int MSG_LOAD_SCHEDULES = 0x01;


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_image_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_schedule;
    }

    @Override
    protected void initData() {
        handler = new EditScheduleHandler(this);
        schedules = new ArrayList<>();
        // Built in initData, before findViews and initViews, so the wrapper already exists when
        // initViews hands it to refreshLayout.
        scheduleAdapter = new BaseRecyclerAdapter<SalesWorkStatus>() {
            @Override
            public int getItemLayoutId(int position) {
                return R.layout.item_edit_sales_schedule;
            }

            @Override
            public void bindItem(ItemViewHolder holder, final SalesWorkStatus status, final int position) {
                CircleImageView portrait = (CircleImageView)holder.findView(R.id.iv_sales_portrait);
                TextView name = (TextView)holder.findView(R.id.tv_sales_name);
                TextView onlineStatus = (TextView)holder.findView(R.id.tv_online_status);
                TextView edit = (TextView)holder.findView(R.id.tv_edit);
                View currentMonthStatus = holder.findView(R.id.tv_current_month_status);
                View nextMonthStatus = holder.findView(R.id.tv_next_month_status);
                mImageLoader.displayImage(status.getAvatar(), portrait, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                name.setText(status.getSalesName());
                // 是否在线
                if(status.getOnLine()) {
                    onlineStatus.setText(getString(R.string.online));
                    onlineStatus.setTextColor(getResources().getColor(R.color.dominant_color));
                }else {
                    onlineStatus.setText(getString(R.string.offline));
                    onlineStatus.setTextColor(getResources().getColor(R.color.grey_i));
                }
                // GONE rather than INVISIBLE, so a missing marker takes no space in the row.
                nextMonthStatus.setVisibility(status.getNextMonthWork() ? View.VISIBLE : View.GONE);
                currentMonthStatus.setVisibility(status.getRightMonthWork() ? View.VISIBLE : View.GONE);

                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EditScheduleActivity.this, SalesScheduleActivity.class);
                        // Passes only the sales id under "data"; SalesScheduleActivity must fetch
                        // the schedule itself.
                        intent.putExtra("data", status.getSalesId());
                        startActivity(intent);
                    }
                });
            }
        };
        scheduleAdapter.setItems(schedules);
        wrapperAdapter = new l<>(scheduleAdapter);
    }

    @Override
    protected void findViews() {
        refreshLayout = (RefreshNestedRecyclerViewLayout)findViewById(R.id.refresh_list_view);
        emptyView = (TextView)findViewById(R.id.tv_empty_layout);
    }

    @Override
    protected void initViews() {
        mTitleTextView.setText(R.string.edit_class);
        refreshLayout.setAdapter(wrapperAdapter);
        // Pull-to-refresh sends the same request as onResume, so both paths end in the same
        // handler code.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                getSalesList();
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        getSalesList();
    }

    public void getSalesList(){
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        sendHttpRequest(params, SalesManageHttpAction.GET_SALES_WORK_LIST);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEvent) {
        if(!super.onReceiveHttpResponseEvent(responseEvent)){
            // Obtained before the action is checked; for any other action it is never used.
            Message msg = handler.obtainMessage(MSG_LOAD_SCHEDULES);
            if(SalesManageHttpAction.GET_SALES_WORK_LIST.equals(responseEvent.actionEnum)) {
                if(responseEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject data = JSONObject.parseObject((String) responseEvent.obj);
                    if(data != null) {
                        if (data.containsKey("salesWorkList")) {
                            // If "salesWorkList" is missing, obj stays null and the handler shows
                            // the empty view.
                            msg.obj = JSONArray.parseArray(data.getString("salesWorkList"), SalesWorkStatus.class);
                        }
                        handler.handleMessage(msg);
                    }else {
                        handler.handleMessage(msg);
                    }
                }else {
                    // Calls the handler with a null obj even on failure, so the refresh layout is
                    // still updated before the error toast appears.
                    handler.handleMessage(msg);
                    CommonUtils.showHttpResponseToast(this, responseEvent);
                }
            }

        }
        return true;
    }

    /**
     * Weak reference: if the activity has been collected, the update is skipped.
     */
    private static class EditScheduleHandler extends Handler{
        private WeakReference<EditScheduleActivity> activityRef;
        public EditScheduleHandler(EditScheduleActivity activity){
            activityRef = new WeakReference<EditScheduleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditScheduleActivity activity = activityRef.get();
            if(activity != null){
                switch (msg.what){
                    case MSG_LOAD_SCHEDULES:
                        List list = (List)msg.obj;
                        // Only a non-empty list replaces the rows; notifying the wrapper set on
                        // refreshLayout redraws them.
                        if(list != null && list.size() > 0){
                            activity.schedules.clear();
                            activity.schedules.addAll(list);
                            activity.wrapperAdapter.notifyDataSetChanged();
                            activity.emptyView.setVisibility(View.GONE);
                        }else {
                            // An empty or failed result keeps the earlier rows in schedules and
                            // only makes the empty view visible.
                            activity.emptyView.setVisibility(View.VISIBLE);
                        }
                        if(activity.refreshLayout.g()){
                            activity.refreshLayout.b(true);
                        }
                        break;
                }

            }
        }
    }
}
