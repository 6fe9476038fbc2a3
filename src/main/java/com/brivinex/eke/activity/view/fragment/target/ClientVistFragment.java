/*
 * Builds a member filter form from conditions the server sends, and turns the user's choices into
 * a JSON filter for FilterClientListFragment. setupList requests the filter parameters. The items
 * of the reply's first group each become a ClientTargetConditionView in the container. If an item
 * has the field tags, its view loads its options page by page from the server through requestTags,
 * and updateTagOptions appends each page. Every parsed HTTP result goes to VistHandler as a
 * message, so view updates run on that handler's looper. submitFilter reads the visible condition
 * views, collects field and option pairs, and opens the result list, adding activity_id and mode
 * when status is 3.
 */
package com.brivinex.eke.activity.view.fragment.target;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.LabelHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemVo;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionVo;
import com.brivinex.eke.activity.view.widget.clientcondition.target.ClientTargetConditionView;
import com.brivinex.eke.activity.view.widget.clientcondition.target.RandomMoreChoiceClientTargetConditionView;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientVistFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {
    private static final String TAG = "ClientVistFragment";

    /**
     * Message codes sent to VistHandler; MSG_TAGS_LOADED carries one page of tags and
     * MSG_CONDITIONS carries the condition items.
     */
    private static final int MSG_TAGS_LOADED = 5;
    private static final int MSG_TAGS_FAILED = 6;
    private static final int MSG_PARAM_FAILED = 7;
    private static final int MSG_CONDITIONS = 8;

    private VistHandler handler;

    private LinearLayout conditionContainer;
    private RandomMoreChoiceClientTargetConditionView tagsView;
    private Button nextButton;

    /**
     * Taken from the arguments; the value 3 makes submitFilter forward activity_id and mode.
     */
    private int status;

    /**
     * Set from the param object of the filter parameters reply when it has a version key.
     */
    private String version;

    private int mode;
    private long activityId;
    private MaterialDialog loadingDialog;
    /**
     * Condition items from the last showConditions call, refilled in place.
     */
    List<ClientSiftConditionItemVo> conditionItems = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.next_button:
                submitFilter();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("status")) {
                // These casts unbox the stored objects, so the arguments must hold an Integer for
                // status and mode and a Long for activity_id, or a ClassCastException is thrown.
                status = (int) bundle.get("status");
            }
            if (bundle.containsKey("activity_id")) {
                activityId = (long) bundle.get("activity_id");
            }
            if (bundle.containsKey("mode")) {
                mode = (int) bundle.get("mode");
            }
        }
        handler = new VistHandler(this);
    }

    @Override
    protected void initViews() {
        conditionContainer = (LinearLayout) findView(R.id.container_linear_layout);
        nextButton = (Button) findView(R.id.next_button);
    }

    @Override
    protected void setupList() {
        nextButton.setOnClickListener(this);
        titleView.setText("筛选会员");
        // The conditions are requested here; tags are requested only after the conditions arrive
        // and a tags item is found.
        requestFilterParams();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_client_vist;
    }

    @SuppressWarnings("unchecked")
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }
        if (LabelHttpAction.GET_TAGS_BY_STORE_SALSE.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // A success with no body is consumed without posting anything.
                if (message.obj == null) {
                    return true;
                }
                JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                if (jsonObject != null && jsonObject.containsKey("tags")) {
                    // count is the total number of tags on the server; it travels in arg1 to
                    // updateTagOptions.
                    int count = jsonObject.getIntValue("count");
                    List<String> tags = JSONArray.parseArray(jsonObject.getString("tags"), String.class);

                    // The start index is read from the event's data bundle under the same key that
                    // requestTags used, and travels in arg2.
                    int index = message.getData().getInt("data");
                    Message msg = handler.obtainMessage(MSG_TAGS_LOADED);
                    msg.obj = tags;
                    msg.arg1 = count;
                    msg.arg2 = index;
                    handler.sendMessage(msg);
                }
            }
            // FAIL and ERROR fall back to a generic text when the server gave none, while NOT_ZERO
            // shows the server text as it is.
            if (message.eventType == EventStatusEnum.FAIL.ordinal() || message.eventType == EventStatusEnum.ERROR.ordinal()) {
                // get failed
                String messageHint = (String) message.obj;
                if (TextUtils.isEmpty(messageHint)) {
                    messageHint = "加载失败！";
                }
                Toast.makeText(context, messageHint, Toast.LENGTH_SHORT).show();
                handler.obtainMessage(MSG_TAGS_FAILED).sendToTarget();
            }
            if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                String messageHint = (String) message.obj;
                Toast.makeText(context, messageHint, Toast.LENGTH_SHORT).show();
                handler.obtainMessage(MSG_TAGS_FAILED).sendToTarget();
            }
        } else if (UserHttpAction.SALES_GET_SIMPLE_CUSTOMER_FILTER_PARAM.equals(message.actionEnum)) {
            // The dialog from requestFilterParams is dismissed and released for every outcome, so
            // the next request builds a new one.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                if (message.obj == null) {
                    return true;
                }
                JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                if (jsonObject != null && jsonObject.containsKey("param")) {
                    // param is itself a JSON string inside the body, so it is parsed a second
                    // time.
                    JSONObject param = JSONObject.parseObject(jsonObject.getString("param"));
                    if (param.containsKey("version")) {
                        version = param.getString("version");
                    }

                    Message msg = handler.obtainMessage(MSG_CONDITIONS);
                    // Only the first group is used; with no groups, obj stays null and
                    // showConditions returns without building views.
                    List<ClientSiftConditionVo> conditions = JSONArray.parseArray(param.getString("groups"), ClientSiftConditionVo.class);
                    if (conditions != null && !conditions.isEmpty()) {
                        ClientSiftConditionVo vo = conditions.get(0);
                        msg.obj = vo.getList();
                    }

                    // Sent even when obj is null; showConditions handles that case.
                    msg.sendToTarget();
                }
            }
            if (message.eventType == EventStatusEnum.FAIL.ordinal() || message.eventType == EventStatusEnum.ERROR.ordinal()) {
                // get failed
                String messageHint = (String) message.obj;
                if (TextUtils.isEmpty(messageHint)) {
                    messageHint = "加载失败！";
                }
                Toast.makeText(context, messageHint, Toast.LENGTH_SHORT).show();
                handler.obtainMessage(MSG_PARAM_FAILED).sendToTarget();
            }
            if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                String messageHint = (String) message.obj;
                Toast.makeText(context, messageHint, Toast.LENGTH_SHORT).show();
                handler.obtainMessage(MSG_PARAM_FAILED).sendToTarget();
            }
        }
        return true;
    }

    public void showConditions(@NonNull Message msg) {
        if (msg.obj == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<ClientSiftConditionItemVo> itemVoList = (List<ClientSiftConditionItemVo>) msg.obj;
        conditionItems.clear();
        conditionItems.addAll(itemVoList);
        //创建筛选view
        for (ClientSiftConditionItemVo vo : conditionItems) {
            // Each view gets its own cache object seeded with the field; submitFilter later fills
            // in its option and reads both objects back from the view.
            ClientSiftConditionItemCacheVo cacheVo = new ClientSiftConditionItemCacheVo();
            cacheVo.setField(vo.getField());
            ClientTargetConditionView targetView = ClientTargetConditionView.create(context, conditionContainer, vo);
            targetView.setClientSiftConditionItemCacheVo(cacheVo);
            //将筛选项信息作为view状态保存
            targetView.setClientSiftConditionItemVo(vo);

            // The tags item must produce a RandomMoreChoiceClientTargetConditionView, or this cast
            // throws a ClassCastException.
            if ("tags".equals(vo.getField())) {
                tagsView = (RandomMoreChoiceClientTargetConditionView) targetView;
                tagsView.setClientOnItemClickListener(new ClientTargetConditionView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(int index) {
                        // Each load-more request from the view passes its own start index through
                        // to requestTags.
                        requestTags(index);
                    }
                });
            }

            // An index of -1 appends at the end, so the views keep the server's order.
            conditionContainer.addView(targetView, -1);
        }
        if (tagsView != null) {
            // The first page starts at index 0; later pages come from the view's load-more
            // callback.
            requestTags(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void requestTags(int index) {
        // 请求参数：token 用户token，length 请求条数，index 请求起始位置
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", guideApp.getToken());
        paramMap.put("relateType", "1");
        // Each page asks for 12 tags from index onward; the same index also goes into the bundle
        // so the reply can report it.
        paramMap.put("length", "12");
        paramMap.put("index", String.valueOf(index));
        LogUtils.d(TAG, "getTags index=" + index);
        Bundle bundle = new Bundle();
        bundle.putInt("data", index);
        sendHttpRequest(paramMap, LabelHttpAction.GET_TAGS_BY_STORE_SALSE, bundle);
    }

    private void submitFilter() {
        List<ClientSiftConditionItemCacheVo> cacheVos = new ArrayList<>();
        // Every child is checked; children that are not condition views, or are not visible, are
        // skipped.
        int count = conditionContainer.getChildCount();
        if (count > 0) {

            for (int i = 0; i < count; i++) {
                View child = conditionContainer.getChildAt(i);
                if (!(child instanceof ClientTargetConditionView)) {
                    continue;
                }
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                ClientTargetConditionView conditionView = (ClientTargetConditionView) child;
                ClientSiftConditionItemVo itemVo = conditionView.getClientSiftConditionItemVo();
                ClientSiftConditionItemCacheVo cacheVo = conditionView.getClientSiftConditionItemCacheVo();
                // Only items whose multi is 1 get their option filled from joinMoreOptions; other
                // items are added with whatever option their cache object already holds.
                if (1 == itemVo.getMulti()) {
                    if ("tags".equals(cacheVo.getField())) {
                        // A page load status of 1 or 2 shows a toast and aborts the whole submit;
                        // any other value treats tags like the other multi items.
                        int status = tagsView.getPageLoadStatus();
                        switch (status) {
                            case 1:
                                ToastUtils.showToast(context, "标签未加载完成，不能提交");
                                return;
                            case 2:
                                ToastUtils.showToast(context, "标签未加载完成，不能提交");
                                return;
                            default:
                                String options = conditionView.joinMoreOptions();
                                cacheVo.setOption(options);
                                // Multi items with no selection are left out of the filter.
                                if (TextUtils.isEmpty(cacheVo.getOption())) {
                                    continue;
                                }
                                break;
                        }
                    } else {
                        String options = conditionView.joinMoreOptions();
                        cacheVo.setOption(options);
                        if (TextUtils.isEmpty(cacheVo.getOption())) {
                            continue;
                        }
                    }
                }
                cacheVos.add(cacheVo);
            }
        }
        LogUtils.d(TAG, "cache result " + JSONArray.toJSONString(cacheVos));
        int cacheCount = cacheVos.size();
        JSONObject conditions = new JSONObject();
        for (int i = 0; i < cacheCount; i++) {
            ClientSiftConditionItemCacheVo vo = cacheVos.get(i);
            // Example: cache entries (tags, X) and (age, Y) give {"tags":"X","age":"Y"}; when a
            // field appears twice, put keeps the last option.
            conditions.put(vo.getField(), vo.getOption());
        }
        String field = conditions.toJSONString();

        Intent intent = new Intent(getActivity(), FilterClientListFragment.class);
        intent.putExtra("status", status);
        intent.putExtra("filter", field);
        // Only status 3 adds the activity extras that ActivityListOfTargetFragment supplied.
        if (status == 3) {
            intent.putExtra("activity_id", activityId);
            intent.putExtra("mode", mode);
        }
        startFragmentForResult(intent, 0);
    }

    private void requestFilterParams() {
        // Built once and reused; the response handler sets it back to null after dismissing it.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .title(R.string.waiting_hint)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
        Map<String, String> param = new HashMap<>();
        param.put("token", guideApp.getToken());
        sendHttpRequest(param, UserHttpAction.SALES_GET_SIMPLE_CUSTOMER_FILTER_PARAM);
    }

    /**
     * 更新标签状态
     */
    @SuppressWarnings("unchecked")
    private void updateTagOptions(Message msg) {
        List<String> options = (List<String>) msg.obj;
        // Appends the page to the item's own options list in place, so the view sees the longer
        // list after notifyDataChanged; a page that arrives twice is added twice.
        tagsView.getClientSiftConditionItemVo().getOptions().addAll(options);
        // arg1 holds the server's total tag count from the reply.
        tagsView.setAllTagsCount(msg.arg1);
        tagsView.notifyDataChanged();
    }

    private static class VistHandler extends Handler {

        private WeakReference<ClientVistFragment> vistRef;

        VistHandler(ClientVistFragment fragment) {
            vistRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the fragment has been garbage collected; codes other than
            // the two cases below are ignored.
            if (vistRef != null && vistRef.get() != null) {
                switch (msg.what) {
                    case MSG_TAGS_LOADED:
                        vistRef.get().updateTagOptions(msg);
                        break;
                    case MSG_CONDITIONS:
                        vistRef.get().showConditions(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
