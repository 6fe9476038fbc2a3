/*
 * Fetches the signed-in user's customer label groups and lists each one with its name, its count
 * and an icon that alternates by row; tapping a row opens CustomerLabelGroupActivity. initData
 * starts the first request, and pull-to-refresh reruns the same request. The HTTP response arrives
 * through onReceiveHttpResponseEvent and is parsed there. The parsed list then goes to
 * GroupLabelHandler, which changes labelGroups on the handler's thread and refreshes the adapter.
 * labelGroups is one list shared by the adapter, the row click listener and the handler, so it is
 * always changed in place and never replaced.
 */
package com.brivinex.eke.activity.view.fragment.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.CustomerLabelGroupActivity;
import com.brivinex.eke.activity.http.LabelHttpAction;
import com.brivinex.eke.activity.model.vo.LabelGroup;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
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

public class GroupLabelSelectFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {
    /**
     * Message codes read by GroupLabelHandler. MSG_LOAD_LABELS carries the parsed list, and
     * MSG_REMOVE_LABEL carries one LabelGroup that is matched by name.
     */
    private static final int MSG_LOAD_LABELS = 1;
    private static final int MSG_REMOVE_LABEL = 2;
    /**
     * The handler holds the fragment only through a WeakReference, so a queued message does not
     * keep the fragment reachable.
     */
    private GroupLabelHandler handler; // 事件处理者
    private RefreshNestedListViewLayout listLayout; // 列表
    /**
     * The adapter and the click listener both hold this same instance, so every update clears and
     * refills it in place.
     */
    private List<LabelGroup> labelGroups; //列表数据
    private f<LabelGroup> adapter; // 列表数据适配器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the Looper of the thread calling onCreate, which is where
        // later list updates run.
        handler = new GroupLabelHandler(this);
        // The list must exist before initViews, because the adapter is built around it.
        labelGroups = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_label_select;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        listLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
        adapter = new f<LabelGroup>(context, R.layout.label_list_item, labelGroups) {
            @Override
            protected void a(int position, c holder, LabelGroup labelGroup) {
                if (labelGroup != null) {
                    // Name and count fill the format string; for example, a group named "VIP" with
                    // count 3 passes "VIP" and "3".
                    String value = String.format(GroupLabelSelectFragment.this.context.getString(R.string.customer_label_name), labelGroup.getName(),
                            String.valueOf(labelGroup.getCount()));
                    ((TextView) holder.a(R.id.label_name_text_view)).setText(value);
                    ImageView imageView = (ImageView) holder.a(R.id.label_icon_image_view);
                    // Rows 0, 2, 4… get the double icon and odd rows get the single icon.
                    if (position % 2 == 0) {
                        imageView.setImageResource(R.drawable.double_label_icon);
                    } else {
                        imageView.setImageResource(R.drawable.single_label_icon);
                    }
                }
            }

        };
    }

    @Override
    protected void initData() {
        titleTextView.setText(R.string.send_to_group_of_label);
        listLayout.setAdapter(adapter);
        listLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                loadLabelGroups();
            }
        });
        ((RefreshListView) listLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the index into labelGroups and is also
                // sent on as "select_item".
                LabelGroup labelGroup = labelGroups.get(position);
                if (labelGroup != null) {
                    Intent intent = new Intent(context, CustomerLabelGroupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("label_name", labelGroup.getName());
                    bundle.putInt("select_item", position);
                    bundle.putInt("type", 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        listLayout.o();
        // The initial load runs once, after the refresh listener is attached.
        loadLabelGroups();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view: // 返回
                goBack();
                break;
        }
    }


    /**
     * 请求数据
     */
    private void loadLabelGroups() {
        Map<String, String> params = new HashMap<>();
        // The token from appLike is the only request parameter.
        params.put("token", appLike.getToken());
        sendHttpRequest(params, LabelHttpAction.GET_CUSTOMER_TAG_COUNT);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class gets the event first; if it has consumed the event, nothing more happens
        // here.
        if (super.onReceiveHttpResponseEvent(event)) {
            return true;
        }

        // Distinct enum constants have distinct ordinals, so only a SUCCESS event for
        // GET_CUSTOMER_TAG_COUNT gets past this check.
        if (LabelHttpAction.GET_CUSTOMER_TAG_COUNT.equals(event.actionEnum) && event.eventType != EventStatusEnum.FAIL.ordinal()
                && event.eventType != EventStatusEnum.NOT_ZERO.ordinal() && event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            if (event.obj != null) {
                // event.obj is cast to String, so a non-string payload would throw here. The body
                // is expected to hold a "tagCount" JSON array of LabelGroup objects.
                JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                if (jsonObject != null && jsonObject.containsKey("tagCount")) {
                    String result = jsonObject.getString("tagCount");
                    List<LabelGroup> labels = JSONArray.parseArray(result, LabelGroup.class);
                    // Parsing happens on the posting thread, but the list is handed to the handler
                    // so that labelGroups and the adapter are only touched on the handler's
                    // thread.
                    Message message = handler.obtainMessage(MSG_LOAD_LABELS);
                    message.obj = labels;
                    handler.sendMessage(message);
                }
            }
        }
        // True is returned for every event that reaches this point, whether or not it was handled.
        return true;
    }

    private static class GroupLabelHandler extends Handler {
        protected WeakReference<GroupLabelSelectFragment> fragmentRef;

        public GroupLabelHandler(GroupLabelSelectFragment activity) {
            fragmentRef = new WeakReference<GroupLabelSelectFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GroupLabelSelectFragment fragment = fragmentRef.get();
            // Messages are dropped if the fragment has been collected or its views have not been
            // set up yet.
            if (fragment != null && fragment.listLayout != null) {
                switch (msg.what) {
                    case MSG_LOAD_LABELS: // 加载标签组列表
                        List<LabelGroup> labels = (List<LabelGroup>) msg.obj;
                        // A null or empty result still clears the list, so groups from the
                        // previous load disappear.
                        if (labels != null && labels.size() > 0) {
                            fragment.labelGroups.clear();
                            fragment.labelGroups.addAll(labels);
                            fragment.adapter.notifyDataSetChanged();
                        } else {
                            fragment.labelGroups.clear();
                            fragment.adapter.notifyDataSetChanged();
                        }
                        if (fragment.listLayout.j()) {
                            fragment.listLayout.c();
                        } else {
                            fragment.listLayout.d();
                        }
                        break;
                    case MSG_REMOVE_LABEL:
                        LabelGroup labelGroup = (LabelGroup) msg.obj;
                        // Only the first group whose name equals the given one is removed.
                        // TextUtils.equals counts two null names as equal, and the break stops the
                        // loop right after removal, before indices shift.
                        for (int i = 0; i < fragment.labelGroups.size(); i++) {
                            if (TextUtils.equals(fragment.labelGroups.get(i).getName(), labelGroup.getName())) {
                                fragment.labelGroups.remove(i);
                                fragment.adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                }
            }
        }
    }
}
