/*
 * Lists promotion activities that can have notification targets set, loaded from the server for
 * the current store and supplier. setupList wires up the list, its row binder and its empty view,
 * then sends the request. The reply comes through the event bus, is parsed into ActivityBean
 * objects and is posted to ActivityHandler. On the looper of the thread that created it, the
 * handler calls updateActivityList, which refills the backing list and refreshes the adapter.
 * Tapping a row opens ClientVistFragment with status 3 and the chosen activity's id and type;
 * onDestroy clears the handler so queued messages are dropped.
 */
package com.brivinex.eke.activity.view.fragment.target;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.vo.ActivityBean;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityListOfTargetFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {
    /**
     * Message code for a parsed activity list; ActivityHandler ignores any other code.
     */
    private static final int MSG_LOAD_ACTIVITIES = 1;

    /**
     * The backing list is shared with the adapter and the item click listener; updateActivityList
     * refills it in place, so the adapter keeps the same reference.
     */
    private List<ActivityBean> activities = new ArrayList<>();
    private RefreshNestedListViewLayout listLayout;
    private f<ActivityBean> activityAdapter;

    /**
     * Read from guideApp once in initData; later requests send these captured values, not fresh
     * ones.
     */
    private int storeId;
    private long supplierId;

    /**
     * Created in initData and cleared in onDestroy.
     */
    private ActivityHandler handler;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        storeId = guideApp.getStoreId();
        supplierId = guideApp.getSupplierId();
        handler = new ActivityHandler(this);
    }

    @Override
    protected void initViews() {
        listLayout = (RefreshNestedListViewLayout) findView(R.id.activity_list_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_list_of_target;
    }

    @Override
    protected void setupList() {
        titleView.setText(R.string.activity_vist);
        ((RefreshListView) listLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the backing list are ignored, so the get below cannot go out
                // of range.
                if (position >= 0 && position < activities.size()) {
                    ActivityBean bean = activities.get(position);
                    Intent intent = new Intent(getActivity(), ClientVistFragment.class);
                    // With status 3, ClientVistFragment forwards activity_id and mode to the
                    // filtered client list when the filter is submitted.
                    intent.putExtra("status", 3);
                    intent.putExtra("activity_id", bean.getId());
                    intent.putExtra("mode", bean.getType());
                    startFragmentForResult(intent, 0);
                }
            }
        });

        // The adapter is built over the same activities list, so refilling that list and notifying
        // the adapter is enough to refresh the rows.
        activityAdapter = new f<ActivityBean>(context, R.layout.target_activity_list_item_view, activities) {
            @Override
            protected void a(int position, c holder, ActivityBean item) {
                // The row binder passes the title, and a label followed by the formatted start and
                // end dates joined by a hyphen, to the row's title and time view ids.
                holder.a(R.id.title_text_view, item.getTitle());
                holder.a(R.id.time_text_view, "活动时间：" + DateUtils.formatDate(item.getStartTime())
                        + "-" + DateUtils.formatDate(item.getEndTime()));
            }
        };
        listLayout.setAdapter(activityAdapter);
        // The empty layout is set after the adapter, then its image and hint text are swapped for
        // ones specific to target activities.
        listLayout.setEmptyLayoutResourceId(R.layout.view_goods_empty_list_view);
        View emptyView = listLayout.getEmptyLayout();
        ((ImageView) emptyView.findViewById(R.id.no_goods_image_view)).setBackgroundResource(R.drawable.ic_task_empty_hint);
        ((TextView) emptyView.findViewById(R.id.empty_content_tv)).setText("暂无可设置通知任务的活动，目前仅可设置限时折扣活动和满减满折活动");

        listLayout.o();
        // The request starts as soon as the list is set up; the result arrives later through
        // onReceiveHttpResponseEvent.
        requestActivityList();
    }

    @SuppressWarnings("unchecked")
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base class handles the event first; when it returns true, this fragment does nothing
        // more.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }
        if (TargetHttpAction.ALL_PROMOTION_LIST_FOR_QUOTA.equals(message.actionEnum)) {
            // The loading dialog shown by requestActivityList is hidden for every outcome of this
            // action, before success is checked.
            hideLoadingDialog();
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject root = JSONObject.parseObject((String) message.obj);
                // When the body is null or has no list key, nothing is posted, so the list keeps
                // its previous contents.
                if (root != null && root.containsKey("list")) {
                    Message msg = handler.obtainMessage(MSG_LOAD_ACTIVITIES);
                    // This local list is new; the field is refilled only on the handler side in
                    // updateActivityList.
                    List<ActivityBean> activities = JSONArray.parseArray(root.getString("list"), ActivityBean.class);
                    msg.obj = activities;
                    msg.sendToTarget();
                }
            } else {
                CommonUtils.showHttpResponseToast(context, message);
            }
        }
        // Returns true for every event that gets past the base class, whatever its action.
        return true;
    }

    /**
     * Get activity list of quota from server
     */
    private void requestActivityList() {
        // Hidden again in onReceiveHttpResponseEvent once this action's reply arrives.
        showLoadingDialog();

        Map<String, String> params = new HashMap<>();
        params.put("token", guideApp.getToken());
        params.put("storeId", String.valueOf(storeId));
        params.put("supplierId", String.valueOf(supplierId));
        sendHttpRequest(params, TargetHttpAction.ALL_PROMOTION_LIST_FOR_QUOTA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // A null token removes every pending callback and message, so no queued update reaches
            // the fragment after it is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Update list of activities
     *
     * @param message msg
     */
    @SuppressWarnings("unchecked")
    private void updateActivityList(Message message) {
        if (message != null) {
            List<ActivityBean> activities = (List<ActivityBean>) message.obj;
            // A null list leaves both the data and the list layout state untouched.
            if (activities != null) {
                this.activities.clear();
                this.activities.addAll(activities);
                activityAdapter.notifyDataSetChanged();

                // After the data changes, auto load is turned off and one of three listLayout
                // calls is made with false, picked by checking g() first and then i().
                listLayout.setAutoLoadUsable(false);
                if (listLayout.g()) {
                    listLayout.b(false);
                } else if (listLayout.i()) {
                    listLayout.c(false);
                } else {
                    listLayout.a(false);
                }
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the fragment.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<ActivityListOfTargetFragment> activityRef;

        ActivityHandler(ActivityListOfTargetFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the fragment has been garbage collected.
            if (activityRef != null && activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_LOAD_ACTIVITIES:
                        activityRef.get().updateActivityList(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
