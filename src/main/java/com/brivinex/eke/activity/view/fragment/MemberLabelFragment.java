/*
 * Lists customer label groups with their customer counts, opens a group's customers on tap, and
 * deletes a label from all customers after a confirmation on long press. Requests go out through
 * loadLabelCount and removeLabel. Replies come back through onReceiveHttpResponseEvent, which
 * parses them and posts messages to MemberLabelHandler. Only that handler changes labelGroups, the
 * list shared by the row adapter and both click listeners. Counts are reloaded on first visibility
 * while the list is empty, on refresh once the first reply is handled, on resume when a preference
 * flag is set, and when the group screen returns result 1021.
 */
package com.brivinex.eke.activity.view.fragment;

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
import com.brivinex.eke.activity.controller.CustomerLabelGroupActivity;
import com.brivinex.eke.activity.http.LabelHttpAction;
import com.brivinex.eke.activity.model.vo.LabelGroup;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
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
 * 标签列表Fragment
 *
 */
public class MemberLabelFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {

    /**
     * Backing list for the rows. The adapter receives this instance and the click listeners index
     * it by position. The handler refills it in place with clear and addAll rather than
     * reassigning it.
     */
    private List<LabelGroup> labelGroups;
    private RefreshNestedListViewLayout refreshLayout;

    private f<LabelGroup> listAdapter;
    /**
     * Receives parsed replies so that list changes run on the thread whose looper it was built on,
     * not on the event posting thread.
     */
    private MemberLabelHandler handler;

    /**
     * Message codes: 1 carries a parsed List<LabelGroup>, and 2 carries the LabelGroup that was
     * just deleted on the server.
     */
    private static final int MSG_LOAD_LABELS = 1;
    private static final int MSG_REMOVE_LABEL = 2;


    public static MemberLabelFragment newInstance() {
        return new MemberLabelFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member_label;
    }

    @Override
    protected void initData() {
        handler = new MemberLabelHandler(this);
        labelGroups = new ArrayList<>();
        // Row binding formats the label name and count into the customer_label_name string. The
        // icon alternates by position parity, so rows 0, 2 and 4 get double_label_icon and rows 1
        // and 3 get single_label_icon. A null item leaves the row's views untouched.
        listAdapter = new f<LabelGroup>(context, R.layout.label_list_item, labelGroups) {
            @Override
            protected void a(int position, c holder, LabelGroup item) {
                if(item != null) {
                    String labelNameText = String.format(context.getString(R.string.customer_label_name),
                            item.getName(), String.valueOf(item.getCount()));
                    ((TextView)holder.a(R.id.label_name_text_view)).setText(labelNameText);
                    ((ImageView)holder.a(R.id.label_icon_image_view)).setImageResource(position%2 == 0?R.drawable.double_label_icon:R.drawable.single_label_icon);
                }
            }
        };

    }

    @Override
    protected void initViews() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setAdapter(listAdapter);
        // Refresh stays off until the first label reply is handled, where MemberLabelHandler turns
        // it on.
        refreshLayout.setRefreshUsable(false);
        // A refresh re-requests the counts, and the reply takes the same path as the first load.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                loadLabelCount();
            }
        });
        ((RefreshListView)refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A group with customers opens CustomerLabelGroupActivity with the label name
                    // and row position, using request code 1039, which onActivityResult checks. An
                    // empty first row only shows a "no customers" toast. An empty row at any other
                    // position does nothing.
                    LabelGroup labelGroup = labelGroups.get(position);
                    if(labelGroup != null && labelGroup.getCount() > 0) {
                        Intent intent = new Intent(context, CustomerLabelGroupActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("label_name", labelGroup.getName());
                        bundle.putInt("select_item", position);
                        intent.putExtras(bundle);
                        MemberLabelFragment.this.startActivityForResult(intent, 1039);
                    } else if(position==0 && labelGroup != null && labelGroup.getCount() == 0) {
                        ToastUtils.showToast(context, labelGroup.getName()+" 暂无顾客");
                    }
            }
        });

        ((RefreshListView)refreshLayout.getRefreshableView()).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is protected and only shows a "cannot delete" toast with its name. Other
                // rows ask for confirmation and call removeLabel only on the positive button.
                // Returning true consumes the long press, so the item click does not also fire.
                final LabelGroup labelGroup = labelGroups.get(position);
                if(position==0){
                    ToastUtils.showToast(context, "不可删除"+labelGroup.getName());
                }else{
                    new MaterialDialog.Builder(context)
                            .content(R.string.delete_all_customer_by_tag)
                            .cancelable(true)
                            .positiveColorRes(R.color.dominant_color)
                            .positiveText(R.string.ok)
                            .negativeColorRes(R.color.grey_text)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    removeLabel(labelGroup);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .build()
                            .show();
                }
                return true;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment is shown with a view already created and nothing loaded
        // yet. An empty reply leaves the list empty, so later visibility changes request again.
        if (isVisibleToUser && this.getView() != null) {
            if(labelGroups.size()==0){
                loadLabelCount();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When new_label_index is true, one reload runs and the flag is cleared, so later resumes
        // skip the reload until the flag is set again.
        boolean isNewLabelIndex = PreferenceUtils.getBoolean(context, "new_label_index", false);
        if(isNewLabelIndex){
            loadLabelCount();
            PreferenceUtils.putBoolean(context, "new_label_index", false);
        }
    }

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

    /**
     * Sends only the session token. The reply arrives in onReceiveHttpResponseEvent under
     * GET_CUSTOMER_TAG_COUNT.
     */
    private void loadLabelCount(){
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", guideApp.getToken());
        sendHttpRequest(paramMap, LabelHttpAction.GET_CUSTOMER_TAG_COUNT);
    }

    /**
     * The server call deletes by name. The whole LabelGroup also goes into the bundle under
     * "data", the key the success branch reads back from event.getData() to find the row to drop.
     */
    private void removeLabel(LabelGroup labelGroup){
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", guideApp.getToken());
        paramMap.put("name", labelGroup.getName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", labelGroup);
        sendHttpRequest(paramMap, LabelHttpAction.REMOVE_CUSTOMER_TAG_BY_ALL_CUSTOMER, bundle);
    }


    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class gets the event first; if it returns true, this method stops and returns
        // true as well.
        if (super.onReceiveHttpResponseEvent(event)) {
            return true;
        }

        // On success the body is a JSON string whose "tagCount" array is parsed into LabelGroup
        // objects. A null body, or one without tagCount, posts nothing, so the rows and refresh
        // state stay as they were.
        if(LabelHttpAction.GET_CUSTOMER_TAG_COUNT.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                if(event.obj!=null){
                    JSONObject jsonObject = JSONObject.parseObject((String)event.obj);
                    if(jsonObject!=null && jsonObject.containsKey("tagCount")){
                        List<LabelGroup> list = JSONArray.parseArray(jsonObject.getString("tagCount"), LabelGroup.class);
                        // The subscriber runs on the posting thread (ThreadMode.POSTING), so the
                        // list is handed to the handler instead of being applied here.
                        Message message = handler.obtainMessage(MSG_LOAD_LABELS);
                        message.obj = list;
                        handler.sendMessage(message);
                    }
                }
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
        }


        // This check is independent of the count branch above. A failed delete shows
        // delete_customer_tag_fail and leaves the row in place.
        if(LabelHttpAction.REMOVE_CUSTOMER_TAG_BY_ALL_CUSTOMER.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                LabelGroup labelGroup = (LabelGroup)event.getData().getSerializable("data");
                Message message = handler.obtainMessage(MSG_REMOVE_LABEL);
                message.obj = labelGroup;
                handler.sendMessage(message);
            } else {
                CommonUtils.showHttpResponseToastWithRes(context, event, R.string.delete_customer_tag_fail);
            }
        }
        // Returns true whether or not either action matched.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the screen opened from a row tap ends with result code 1021. Any other
        // result keeps the current counts.
        if(requestCode == 1039 ){
            if(resultCode == 1021){
                loadLabelCount();
            }
        }
    }


    /**
     * Holds the fragment weakly so that queued messages do not keep it in memory. A message is
     * dropped when the fragment is gone or its refreshLayout was never set.
     */
    private static class MemberLabelHandler extends Handler {
        private WeakReference<MemberLabelFragment> fragmentRef;

        public MemberLabelHandler(MemberLabelFragment fragment) {
            this.fragmentRef = new WeakReference<MemberLabelFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MemberLabelFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.refreshLayout != null) {
                switch (msg.what) {
                    case MSG_LOAD_LABELS:
                        // A null or empty list keeps the previous rows. Only a non-empty list
                        // replaces them: a reply of 3 groups over 5 shown leaves exactly those 3.
                        fragment.refreshLayout.setRefreshUsable(true);
                        List<LabelGroup> list = (List<LabelGroup>) msg.obj;
                        if(list != null && list.size() > 0) {
                            fragment.labelGroups.clear();
                            if(list.size() > 0){
                                fragment.labelGroups.addAll(list);
                            }
                        }
                        fragment.refreshLayout.d();

                        break;
                    case MSG_REMOVE_LABEL:
                        LabelGroup labelGroup = (LabelGroup) msg.obj;
                        // Removes the first row whose name matches the deleted label and redraws.
                        // If no row matches, the list is unchanged.
                        for (int i = 0; i < fragment.labelGroups.size(); i++) {
                            if (fragment.labelGroups.get(i).getName() == labelGroup.getName()) {
                                fragment.labelGroups.remove(i);
                                fragment.listAdapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        break;

                }
            }

        }
    }


}
