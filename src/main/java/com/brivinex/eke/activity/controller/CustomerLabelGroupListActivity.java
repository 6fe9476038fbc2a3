/*
 * Shows the label groups with their customer counts, loaded with GET_CUSTOMER_TAG_COUNT when the
 * activity is created and again after a create or after a group screen returns 1021. The "type"
 * extra sets the mode. In mode 1 (share) the add button is hidden, long-press deletion is off, and
 * share_data is forwarded to the group screen; other modes allow creating and deleting. Each HTTP
 * response becomes a Message for GroupListHandler, which alone refills or trims groups and
 * notifies groupAdapter. Results from child screens either reload the list or finish this screen,
 * passing the result code up.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.LabelHttpAction;
import com.brivinex.eke.activity.model.vo.LabelGroup;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerLabelGroupListActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    private RefreshNestedListViewLayout refreshLayout;
    private GroupListHandler groupHandler;
    /**
     * This list is handed to groupAdapter at construction, and the handler only changes it in
     * place (clear, addAll, remove).
     */
    private List<LabelGroup> groups;
    private f<LabelGroup> groupAdapter;

    private int labelType = 0;// 附加参数，0：普通，1：分享
    /**
     * Forwarded unchanged to CustomerLabelGroupActivity in share mode; it stays null when the
     * extra is absent.
     */
    private Map<String, Object> shareData;

    /**
     * Codes that tell GroupListHandler whether a message carries a fresh list or one group to
     * drop.
     */
    private static final int MSG_LOAD_GROUPS = 1;
    private static final int MSG_REMOVE_GROUP = 2;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_label_list;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Each extra is read only if present, so a missing "type" keeps mode 0.
        if(intent != null && intent.getExtras() != null){
            if(intent.getExtras().containsKey("type"))
                labelType = intent.getExtras().getInt("type");

            if(intent.getExtras().containsKey("share_data"))
                shareData = (Map<String, Object>)intent.getExtras().getSerializable("share_data");
        }

        // The handler is created here, before onCreate sends the first request whose answer it
        // receives.
        groupHandler = new GroupListHandler(this);

        groups = new ArrayList<>();
        groupAdapter = new f<LabelGroup>(mContext, R.layout.label_list_item, groups){

            @Override
            protected void a(int position, c holder, LabelGroup item) {
                if(item != null){
                    // Builds the row text from the customer_label_name format, with the group name
                    // and its count as a string.
                    String showText = String.format(CustomerLabelGroupListActivity.this.mContext.getString(R.string.customer_label_name), item.getName(), String.valueOf(item.getCount()));
                    TextView nameLabel = (TextView) holder.a(R.id.label_name_text_view);
                    nameLabel.setText(showText);
                    ImageView imageView = (ImageView) holder.a(R.id.label_icon_image_view);
                    // Icons alternate by position: even rows get the double icon and odd rows the
                    // single icon.
                    if(position % 2 == 0) {
                        imageView.setImageResource(R.drawable.double_label_icon);
                    } else {
                        imageView.setImageResource(R.drawable.single_label_icon);
                    }
                }
            }
        };
    }

    @Override
    protected void initViews() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
    }

    @Override
    protected void setupViews() {
        titleTextView.setText(R.string.label_group_text);

        // The add button is shown only outside share mode; in share mode it keeps its layout state
        // and has no listener.
        if(labelType != 1){
            rightImageView.setImageResource(R.drawable.ic_add);
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setOnClickListener(this);
        }

        refreshLayout.setAdapter(groupAdapter);
        refreshLayout.setRefreshUsable(false);
        RefreshListView refreshListView = (RefreshListView) refreshLayout.getRefreshableView();
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes groups directly, and a null entry is ignored.
                final LabelGroup selected = groups.get(position);
                if(selected == null) {
                    return;
                }

                // In share mode the group screen gets the type and share_data under request 12237,
                // whose RESULT_OK or 1023 are passed up. Otherwise request 1039 is used.
                if( labelType == 1){
                    Intent intent = new Intent(mContext, CustomerLabelGroupActivity.class);
                    Bundle b = new Bundle();
                    b.putString("label_name", selected.getName());
                    b.putInt("type", labelType);
                    b.putInt("select_item", position);
                    b.putSerializable("share_data", (Serializable)shareData);
                    intent.putExtras(b);
                    startActivityForResult(intent, 12237);
                } else {
                    Intent intent = new Intent(mContext, CustomerLabelGroupActivity.class);
                    Bundle b = new Bundle();
                    b.putString("label_name", selected.getName());
                    b.putInt("select_item", position);
                    // In this branch the mode is never 1, so "type" is added only for modes other
                    // than 0 and 1.
                    if (labelType != 0) {
                        b.putInt("type", labelType);
                    }
                    intent.putExtras(b);
                    startActivityForResult(intent, 1039);
                }
            }
        });
        refreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the first row is not consumed, so that group cannot be deleted
                // here.
                if( position == 0){
                    return false;
                }

                final LabelGroup selected = groups.get(position);
                // In share mode nothing happens and the method returns false below.
                if(labelType == 1){
                } else {
                    new MaterialDialog.Builder(mContext)
                            .content(R.string.delete_all_customer_by_tag)
                            .cancelable(true)
                            .positiveColorRes(R.color.dominant_color)
                            .positiveText(R.string.ok)
                            .negativeColorRes(R.color.grey_text)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback(){
                                @Override
                                public void onPositive(final MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // The server request runs only after the user confirms.
                                    removeAllCustomersFromLabel(selected);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .build()
                            .show();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshLayout.o();

        // First load of the groups; the answer arrives through onReceiveHttpResponseEvent.
        loadLabelGroups();
    }

    private void loadLabelGroups() {
        Map<String, String> param = new HashMap<>();
        param.put("token", mApp.getToken());
        sendHttpRequest(param, LabelHttpAction.GET_CUSTOMER_TAG_COUNT);
    }

    private void removeAllCustomersFromLabel(LabelGroup label) {
        Map<String, String> param = new HashMap<>();
        param.put("token", mApp.getToken());
        param.put("name", label.getName());
        // The LabelGroup travels with the request and comes back through event.getData(), so the
        // success handler knows which row to drop.
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("data", label);
        sendHttpRequest(param, LabelHttpAction.REMOVE_CUSTOMER_TAG_BY_ALL_CUSTOMER, dataBundle);
    }

    @Subscribe(priority = 0, sticky = false,  threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only events the base class did not claim are handled here; the method always returns
        // true.
        boolean isValid = super.onReceiveHttpResponseEvent(event);
        if(!isValid) {
            if(LabelHttpAction.GET_CUSTOMER_TAG_COUNT.equals(event.actionEnum)) {
                // Every answer ends the loading state; failure and non-zero responses leave the list
                // unchanged and show the server's message.
                Message msg = groupHandler.obtainMessage(MSG_LOAD_GROUPS);
                if(event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    CommonUtils.showHttpResponseToast(mContext, event);
                } else if(event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    CommonUtils.showHttpResponseToast(mContext, event);
                } else if(event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The response body arrives as a JSON string in event.obj.
                    if(event.obj != null) {
                        JSONObject result = JSONObject.parseObject((String)event.obj);
                        // The groups come in a "tagCount" array; without it the list stays as it
                        // is.
                        if(result != null && result.containsKey("tagCount")) {
                            List<LabelGroup> customerLabelGroups = JSONArray.parseArray(result.getString("tagCount"), LabelGroup.class);
                            msg.obj = customerLabelGroups;
                        }
                    }
                }
                // The message is sent for every outcome, with a null obj on failure, so the
                // handler always ends the loading state.
                groupHandler.sendMessage(msg);
            } else if(LabelHttpAction.REMOVE_CUSTOMER_TAG_BY_ALL_CUSTOMER.equals(event.actionEnum)) {
                if(event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.delete_customer_tag_fail);
                } else if(event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.delete_customer_tag_fail);
                } else if(event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // Only a successful removal changes the list; failures just show a toast.
                    LabelGroup targetLabel = (LabelGroup) event.getData().getSerializable("data");
                    Message msg = groupHandler.obtainMessage(MSG_REMOVE_GROUP);
                    msg.obj = targetLabel;
                    groupHandler.sendMessage(msg);
                }
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.right_image_view:
                // Request 12235 reloads the list when the create screen returns RESULT_OK.
                startActivityForResult(new Intent(mContext, CustomerLabelGroupCreateActivity.class), 12235);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 1039, code 1021 reloads the list and RESULT_OK closes this screen with RESULT_OK.
        // For 12237, RESULT_OK or 1023 is passed up and the screen finishes; any other code
        // changes nothing.
        switch (requestCode) {
            case 1039:
                if(resultCode == 1021){
                    loadLabelGroups();
                } else if(resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case 12235:
                if(resultCode == Activity.RESULT_OK) {
                    loadLabelGroups();
                }
                break;
            case 12237:
                if(resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if(resultCode == 1023) {
                    setResult(1023);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static handler that reaches the activity only through a WeakReference, so queued messages do
     * not keep it alive. It ignores messages once the activity is gone or its refreshLayout is
     * null.
     */
    private static class GroupListHandler extends Handler{
        protected WeakReference<CustomerLabelGroupListActivity> activityRef;

        public GroupListHandler(CustomerLabelGroupListActivity context){
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomerLabelGroupListActivity context = activityRef.get();
            if(context != null && context.refreshLayout != null) {
                switch (msg.what) {
                    case MSG_LOAD_GROUPS:
                        // 初始化数据
                        List<LabelGroup> groups = (List<LabelGroup>) msg.obj;
                        // A null or empty result leaves the rows already shown, so a failed load
                        // never clears the list.
                        if (groups != null && groups.size() > 0) {
                            context.groups.clear();
                            context.groups.addAll(groups);
                            context.groupAdapter.notifyDataSetChanged();
                        }
                        // These refreshLayout calls run for every load message, whether or not
                        // data came back.
                        context.refreshLayout.setAutoLoadUsable(false);
                        if (context.refreshLayout.g()) {
                            context.refreshLayout.d();
                        } else {
                            context.refreshLayout.c();
                        }
                        break;
                    case MSG_REMOVE_GROUP:
                        // 删除标签
                        LabelGroup targetLabel = (LabelGroup) msg.obj;
                        // At most one row is removed per message, the first whose name passes the
                        // check. The adapter is notified only when a row is actually removed.
                        for (int index = 0; index < context.groups.size(); index ++) {
                            if (context.groups.get(index).getName() == targetLabel.getName()) {
                                context.groups.remove(index);
                                context.groupAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
