/*
 * Shows the signed-in user's customer label groups in a list and lets the user open, create or
 * delete them. Groups are loaded by a token-only HTTP request in four cases: when the screen
 * starts, on pull-to-refresh, on resume when a preference flag is set, and when the detail screen
 * returns a specific result code. Responses arrive through an EventBus subscription and are parsed
 * with fastjson. They are then passed as messages to a weak-referenced Handler, which alone
 * changes the shared labelGroups list after setup. A delete request carries the chosen group in a
 * Bundle, and the matching response hands it back so the handler can drop the row by name.
 */
package com.brivinex.eke.activity.controller.HomePage.MarketCenterActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.CustomerLabelGroupActivity;
import com.brivinex.eke.activity.controller.CustomerLabelGroupCreateActivity;
import com.brivinex.eke.activity.http.LabelHttpAction;
import com.brivinex.eke.activity.model.vo.LabelGroup;
import com.brivinex.eke.activity.view.fragment.MemberLabelFragment;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the click listener for both the back image and the right title text, and
 * onClick tells them apart by view id.
 */
public class MemberLabelActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    /**
     * Message codes that select the branch in MemberLabelHandler.handleMessage: one replaces the
     * list contents, the other deletes a single row.
     */
    private static final int MSG_LOAD_LABELS = 1;
    private static final int MSG_REMOVE_LABEL = 2;
    private RefreshNestedListViewLayout refreshLayout;
    private MemberLabelHandler handler;
    /**
     * The same list instance is given to the adapter in initData, so reassigning this field
     * instead of mutating it would leave the adapter showing the old list.
     */
    private List<LabelGroup> labelGroups;
    private f<LabelGroup> adapter;

    public static MemberLabelFragment newInstance() {
        return new MemberLabelFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_label;
    }

    @Override
    protected void initData() {
        // The handler must exist before any request is sent, because every response path posts to
        // it.
        handler = new MemberLabelHandler(this);
        labelGroups = new ArrayList<>();
        adapter = new f<LabelGroup>(mContext, R.layout.label_list_item, labelGroups) {

            @Override
            protected void a(int position, c helper, LabelGroup labelGroup) {

                if (labelGroup != null) {
                    String labels = String.format(MemberLabelActivity.this.mContext.getString(R.string.customer_label_name),
                            labelGroup.getName(), String.valueOf(labelGroup.getCount()));
                    ((TextView) helper.a(R.id.label_name_text_view)).setText(labels);
                    ImageView iconImageView = (ImageView) helper.a(R.id.label_icon_image_view);
                    // Icons alternate by position: rows 0, 2, 4 get the double icon and rows 1, 3,
                    // 5 get the single one.
                    if (position % 2 == 0) {
                        iconImageView.setImageResource(R.drawable.double_label_icon);
                    } else {
                        iconImageView.setImageResource(R.drawable.single_label_icon);
                    }
                }
            }
        };
    }

    @Override
    protected void initViews() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        titleTextView.setText("标签");

        rightTextView = (TextView) findViewById(R.id.right_text_view);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("新建");
        rightTextView.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh stays off until the first group list has been received. The
        // MSG_LOAD_LABELS branch switches it back on.
        refreshLayout.setRefreshUsable(false);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                loadLabelGroups();
            }
        });
        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemClickListener
                (new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position is used directly as an index into labelGroups.
                        LabelGroup labelGroup = labelGroups.get(position);
                        // Only groups with customers open the detail screen, which receives the
                        // group's name and row position. Request code 1039 is checked again in
                        // onActivityResult.
                        if (labelGroup != null && labelGroup.getCount() > 0) {
                            Intent intent = new Intent(mContext, CustomerLabelGroupActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("label_name",labelGroup.getName());
                            bundle.putInt("select_item",position);
                            intent.putExtras(bundle);
                            startActivityForResult(intent,1039);

                        } else if (position == 0 && labelGroup != null && labelGroup.getCount() == 0) {

                            ToastUtils.showToast(mContext, labelGroup.getName() + " " + "暂无顾客");
                        }
                    }
                });
        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemLongClickListener(new AdapterView
                .OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the dialog callback below can capture it.
                final LabelGroup labelGroup = labelGroups.get(position);

                // The first label group cannot be deleted
                if (position == 0) {
                    ToastUtils.showToast(mContext, "不可删除" + labelGroup.getName());
                } else {
                    new MaterialDialog.Builder(mContext).content(
                            R.string.delete_all_customer_by_tag)
                            .cancelable(true)
                            .positiveColorRes(R.color.dominant_color)
                            .positiveText(R.string.ok)
                            .negativeColorRes(R.color.grey_text)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // The removal request is sent only after the positive button,
                                    // and the row stays in the list until the server confirms.
                                    removeLabelGroup(labelGroup);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .build().show();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same gesture.
                return true;
            }
        });

        // Initial load; until its response is handled the list is empty and refresh is disabled.
        loadLabelGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once per set flag and then clears it, so later resumes skip the request until
        // the flag is set to true again.
        if (PreferenceUtils.getBooleanPref(mContext, "new_label_index",false)) {
            loadLabelGroups();
            PreferenceUtils.saveBooleanPref(mContext, "new_label_index",false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.right_text_view:
                // Started without a result code, so any refresh after creating a group depends on
                // the preference flag checked in onResume.
                startActivity(new Intent(mContext,CustomerLabelGroupCreateActivity.class));
                break;
        }
    }

    private void loadLabelGroups() {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        // The response comes back through onReceiveHttpResponseEvent under GET_CUSTOMER_TAG_COUNT.
        sendHttpRequest(params, LabelHttpAction.GET_CUSTOMER_TAG_COUNT);
    }

    private void removeLabelGroup(LabelGroup data) {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("name", data.getName());

        Bundle bundle = new Bundle();
        // The group rides along with the request and is read back from event.getData() under the
        // same "data" key, so the response handler knows which row to remove.
        bundle.putSerializable("data", data);

        sendHttpRequest(params, LabelHttpAction.REMOVE_CUSTOMER_TAG_BY_ALL_CUSTOMER, bundle);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class gets the event first, and this method handles it only when the base
        // returns false.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (LabelHttpAction.GET_CUSTOMER_TAG_COUNT.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        // The payload is cast to String before parsing. If the JSON lacks a
                        // "tagCount" key, nothing is posted and the current list stays as it is.
                        JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                        if (jsonObject != null && jsonObject.containsKey("tagCount")) {
                            List<LabelGroup> data = JSONArray.parseArray(jsonObject.getString("tagCount"),
                                    LabelGroup.class);
                            // List updates are passed to the handler rather than applied here, so
                            // labelGroups is only changed in handleMessage.
                            Message message = handler.obtainMessage(MSG_LOAD_LABELS);
                            message.obj = data;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            } else if (LabelHttpAction.REMOVE_CUSTOMER_TAG_BY_ALL_CUSTOMER.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The group stored by removeLabelGroup, which is used to find the row by name.
                    LabelGroup data = (LabelGroup) event.getData().getSerializable("data");
                    Message message = handler.obtainMessage(MSG_REMOVE_LABEL);
                    message.obj = data;
                    handler.sendMessage(message);
                } else {
                    // A failed delete shows a toast and leaves the list unchanged.
                    CommonUtils.showHttpResponseToastWithRes(mContext, event, R.string.delete_customer_tag_fail);
                }
            }
        }
        // Always returns true, whether or not this class handled the event.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1039 && resultCode == 1021)

            loadLabelGroups();

    }

    /**
     * Static, and holds the activity only weakly, so queued messages do not keep the activity
     * alive. Messages handled after the activity is collected are dropped.
     */
    private static class MemberLabelHandler extends Handler {

        private WeakReference<MemberLabelActivity> activityRef;

        public MemberLabelHandler(MemberLabelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MemberLabelActivity activity = activityRef.get();
            // Both the activity and its list view must still be present, or the message is
            // ignored.
            if (activity != null && activity.refreshLayout != null) {
                switch (msg.what) {
                    case MSG_LOAD_LABELS:
                        // Refresh is re-enabled whenever a list response arrives, including an
                        // empty one.
                        activity.refreshLayout.setRefreshUsable(true);
                        List<LabelGroup> data = (List<LabelGroup>) msg.obj;
                        // A null or empty result keeps the old rows instead of clearing them. For
                        // example, if three groups are shown and the server returns [], all three
                        // remain.
                        if (data != null && data.size() > 0) {
                            activity.labelGroups.clear();
                            if (data.size() > 0) {
                                activity.labelGroups.addAll(data);
                            }
                        }
                        activity.refreshLayout.d();
                        break;

                    case MSG_REMOVE_LABEL:
                        LabelGroup remove = (LabelGroup) msg.obj;
                        // Scans from the top and deletes the first group whose name matches the
                        // confirmed deletion.
                        for (int i = 0; i < activity.labelGroups.size(); i++) {
                            LabelGroup labelGroup = activity.labelGroups.get(i);
                            // Names are compared by content, so a row is removed when both sides
                            // hold equal text; a matching row is removed at most
                            // once, and the loop stops after the first match.
                            if (TextUtils.equals(labelGroup.getName(), remove.getName())) {
                                activity.labelGroups.remove(i);
                                // The adapter is notified right after the removal so the list view
                                // matches labelGroups.
                                activity.adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                }
            }
        }
    }
}
