/*
 * Shows the user's shift templates from the server, deletes one after a confirmation dialog, and
 * opens ManageTemplateActivity to add (data_type 1) or edit (data_type 2) one. Each onResume
 * requests the list again through getClassTemplate. onReceiveHttpResponseEvent parses each JSON
 * reply and passes the result to ClassTemplateHandler. The handler changes the shared templates
 * list, which the adapter reads, and toggles the empty view. A delete runs through Callback, then
 * deleteTemplate, then the delete reply, then MSG_DELETE_TEMPLATE, which removes the row whose id
 * the server returned.
 */
package com.brivinex.eke.activity.controller.manage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter2.BaseRecyclerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.SalesManageHttpAction;
import com.brivinex.eke.activity.model.vo.ClassTemplateVo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/* 班次模板列表 */
public class ClassTemplateActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private RecyclerView templateRecycler;
    private TextView addButton;
    private TextView emptyView;
    /**
     * The one list instance that both the adapter (via setItems in initViews) and the handler use;
     * the handler changes it in place and then notifies the adapter, so it must never be
     * reassigned.
     */
    private List<ClassTemplateVo> templates;
    private BaseRecyclerAdapter<ClassTemplateVo> templateAdapter;
    /**
     * Created in initData; load results are queued to it, while delete results call its
     * handleMessage directly.
     */
    private ClassTemplateHandler handler;
    private final static int MSG_LOAD_TEMPLATES = 0x01;
    private final static int MSG_DELETE_TEMPLATE = 0x02;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.tv_add_template:
                // The cap counts the rows currently loaded, so with three templates shown the add
                // screen is never opened.
                if(templates.size() >= 3){
                    ToastUtils.showToast(this, "最多添加三个模板");
                    return;
                }
                Intent intent = new Intent(this, ManageTemplateActivity.class);
                // data_type 1 tells ManageTemplateActivity to create a template; the edit button
                // sends 2 together with the template itself.
                intent.putExtra("data_type", 1);
                startActivity(intent);
                break;
            default:
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_class_template;
    }

    @Override
    protected void initData() {
        // The no-argument Handler constructor binds to the looper of the thread running initData;
        // templates must exist before initViews gives it to the adapter.
        handler = new ClassTemplateHandler(this);
        templates = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        templateRecycler = (RecyclerView) findViewById(R.id.rv_class_template);
        addButton = (TextView) findViewById(R.id.tv_add_template);
        emptyView = (TextView)findViewById(R.id.tv_empty_layout);
    }

    @Override
    protected void initViews() {
        mTitleTextView.setText(getString(R.string.class_template));
        addButton.setOnClickListener(this);
        templateAdapter = new BaseRecyclerAdapter<ClassTemplateVo>() {
            @Override
            public int getItemLayoutId(int position) {
                return R.layout.item_class_template;
            }

            @Override
            public void bindItem(ItemViewHolder holder, final ClassTemplateVo template, int position) {
                String startTime = template.getStartTime();
                String endTime = template.getEndTime();
                if(!TextUtils.isEmpty(startTime)) {
                    // Times arrive as four or more digits without a separator, e.g. "0830" becomes
                    // "08:30"; a non-empty value shorter than four characters would throw here.
                    startTime = startTime.substring(0, 2) + ":" + (startTime.substring(2, 4));
                }
                if(!TextUtils.isEmpty(endTime)) {
                    endTime = endTime.substring(0, 2) + ":" + (endTime.substring(2, 4));
                }
                ( (TextView)holder.findView(R.id.tv_start_time)).setText(startTime);
                ( (TextView)holder.findView(R.id.tv_end_time)).setText(endTime);
                ( (TextView)holder.findView(R.id.tv_template_name)).setText(template.getName());

                holder.findView(R.id.tv_delete_template).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures this row's id so the dialog and the later request delete the
                        // row that was tapped, even if rows move meanwhile.
                        confirmDeleteDialog(template.getId());
                    }
                });

                holder.findView(R.id.tv_edit_template).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClassTemplateActivity.this, ManageTemplateActivity.class);
                        Bundle bundle = new Bundle();
                        // Sends the whole template object so the edit screen can fill its fields
                        // without another request.
                        bundle.putSerializable("template_type", template);
                        bundle.putInt("data_type", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };
        templateAdapter.setItems(templates);
        templateRecycler.setAdapter(templateAdapter);
        templateRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // item动画禁用
        ((SimpleItemAnimator)templateRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means a template added or edited in ManageTemplateActivity
        // shows up on return.
        getClassTemplate();
    }

    /* 删除模板的确认提示框 */
    public void confirmDeleteDialog(long id) {
        // Cancelable, so dismissing by back or an outside tap behaves like the negative button:
        // nothing is sent.
        new MaterialDialog.Builder(this).backgroundColor(Color.WHITE)
                .content("确定删除该模板?")
                .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                .cancelable(true).callback(new Callback(id)).build().show();
    }

    /**
     * Holds the id chosen in confirmDeleteDialog; only the positive button acts on it.
     */
    class Callback extends MaterialDialog.ButtonCallback {

        private long id;

        public Callback(long id){
            super();
            this.id = id;
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
        }

        @Override
        public void onPositive(MaterialDialog dialog) {
            deleteTemplate(id);
        }
    }

    /* 获取模板列表 */
    public void getClassTemplate(){
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        // The reply comes back as a GET_SALES_WORK_PATTERN event to onReceiveHttpResponseEvent.
        sendHttpRequest(params, SalesManageHttpAction.GET_SALES_WORK_PATTERN);
    }

    /* 删除模板 */
    public void deleteTemplate(long id){
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("id", String.valueOf(id));
        // The row is not removed here; it goes only once the reply reports success and echoes the
        // id.
        sendHttpRequest(params, SalesManageHttpAction.DELETE_SALES_WORK_PATTERN);

    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEvent) {
        // The base class handles the event first; only when it returns false are the two template
        // actions checked here.
        if(!super.onReceiveHttpResponseEvent(responseEvent)){
            if(SalesManageHttpAction.GET_SALES_WORK_PATTERN.equals(responseEvent.actionEnum)){
                if(responseEvent.eventType == EventStatusEnum.SUCCESS.ordinal()){
                    JSONObject data = JSONObject.parseObject((String)responseEvent.obj);
                    Message msg = handler.obtainMessage(MSG_LOAD_TEMPLATES);
                    if(data != null){
                        if(data.containsKey("salesWorkPatternList")){
                            // If the key is absent, msg.obj stays null, and the handler treats
                            // that like an empty list.
                            msg.obj = JSONArray.parseArray(data.getString("salesWorkPatternList"), ClassTemplateVo.class);
                        }
                        handler.sendMessage(msg);
                    }else {
                        // A body that does not parse to an object still sends the empty message,
                        // so stale rows are cleared.
                        handler.sendMessage(msg);
                    }
                }else {
                    CommonUtils.showHttpResponseToast(this, responseEvent);
                }
            }else if(SalesManageHttpAction.DELETE_SALES_WORK_PATTERN.equals(responseEvent.actionEnum)){
                if(responseEvent.eventType == EventStatusEnum.SUCCESS.ordinal()){
                    JSONObject data = JSONObject.parseObject((String)responseEvent.obj);
                    Message msg = handler.obtainMessage(MSG_DELETE_TEMPLATE);
                    if(data != null){
                        // Any status other than "0" counts as failure; a missing status is allowed
                        // through to the id check.
                        if(data.containsKey("status") && !"0".equals(data.getString("status"))){
                            ToastUtils.showToast(this, "删除失败");
                        }else if(data.containsKey("id")){
                            msg.obj = data.getLong("id");
                            // Runs the removal at once on the thread that posted the event, rather
                            // than queuing it as the load result is.
                            handler.handleMessage(msg);
                        }else {
                            ToastUtils.showToast(this, "删除失败");
                        }
                    }else {
                        ToastUtils.showToast(this, "删除失败");
                    }
                }else {
                    CommonUtils.showHttpResponseToast(this, responseEvent);
                }
            }

        }
        // Always reports the event as consumed, whether or not it matched one of the two actions.
        return true;
    }

    /**
     * Keeps only a weak reference to the activity, so a message that arrives after the activity is
     * collected is silently dropped.
     */
    private static class ClassTemplateHandler extends Handler{
        private WeakReference<ClassTemplateActivity> activityRef;
        public ClassTemplateHandler(ClassTemplateActivity activity){
            activityRef = new WeakReference<ClassTemplateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClassTemplateActivity activity = activityRef.get();
            if(activity != null){
                switch (msg.what){
                    case MSG_LOAD_TEMPLATES:
                        // Arrives as a raw List of ClassTemplateVo from JSONArray.parseArray, or
                        // null.
                        List templates = (List)msg.obj;
                        // An empty or missing result clears the old rows and shows the empty view.
                        if(templates != null && templates.size() > 0){
                            activity.emptyView.setVisibility(View.INVISIBLE);
                            activity.templates.clear();
                            activity.templates.addAll(templates);
                            activity.templateAdapter.notifyDataSetChanged();
                        }else{
                            activity.templates.clear();
                            activity.templateAdapter.notifyDataSetChanged();
                            activity.emptyView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MSG_DELETE_TEMPLATE:
                        // Unboxes the Long taken from the delete reply's "id" field.
                        long id = (Long)msg.obj;
                        List list = activity.templates;
                        if(list != null && list.size() > 0){
                            for(int i = 0; i < list.size(); i++){
                                // Linear search that removes only the first row with this id; if
                                // none matches, nothing changes and no toast is shown.
                                if(((ClassTemplateVo)list.get(i)).getId() == id){
                                    activity.templates.remove(i);
                                    // notifyItemRemoved(i) uses the index before removal, e.g.
                                    // deleting the second of three rows notifies position 1.
                                    activity.templateAdapter.notifyItemRemoved(i);
                                    ToastUtils.showToast(activity, "删除成功");
                                    if(activity.templates.size() == 0){
                                        activity.emptyView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                }

            }
        }
    }
}
