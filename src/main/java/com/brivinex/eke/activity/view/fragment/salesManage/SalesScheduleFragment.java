/*
 * Shows two cards for sales scheduling: one opens the class template screen at once, and the other
 * first asks the server for the sales work patterns. The HTTP result comes in through the event
 * bus in onReceiveHttpResponseEvent. That method parses the pattern list and posts it to
 * ScheduleHandler as a MSG_LOAD_PATTERN message. The handler then opens the schedule editor, or
 * shows a dialog that leads to template management when the list is null or empty. initData
 * attaches click listeners to the cards that initViews looks up, so it depends on initViews having
 * run first.
 */
package com.brivinex.eke.activity.view.fragment.salesManage;

import android.graphics.Color;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.manage.ClassTemplateActivity;
import com.brivinex.eke.activity.controller.manage.EditScheduleActivity;
import com.brivinex.eke.activity.controller.manage.ManageTemplateActivity;
import com.brivinex.eke.activity.http.SalesManageHttpAction;
import com.brivinex.eke.activity.model.vo.ClassTemplateVo;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchFragment;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SalesScheduleFragment extends BaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    /**
     * Message code for the pattern result; ScheduleHandler acts only on this code and ignores any
     * other.
     */
    private static final int MSG_LOAD_PATTERN = 1;

    private CardView classTemplateCard;
    private CardView editScheduleCard;
    /**
     * Holds the last hint dialog; each call to showNoPatternDialog builds and replaces it.
     */
    private MaterialDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sales_schedule;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        classTemplateCard = (CardView) findView(R.id.cv_class_template);
        editScheduleCard = (CardView) findView(R.id.cv_edit_schedule);
    }

    /**
     * Created in initData; it receives the parsed pattern list from onReceiveHttpResponseEvent.
     */
    private ScheduleHandler handler;

    @Override
    protected void initData() {
        // Created before the click listeners are attached, so a click that leads to a response
        // always finds a handler.
        handler = new ScheduleHandler(this);

        classTemplateCard.setOnClickListener(this);
        editScheduleCard.setOnClickListener(this);
    }

    @Override
    public void onFragmentReady() {
        super.onFragmentReady();
    }


    /**
     * Dialog to hint templates not found
     */
    public void showNoPatternDialog() {
        // Built fresh on every call; cancelable(true) lets the user close it without pressing
        // either button.
        dialog = new MaterialDialog.Builder(context)
                .backgroundColor(Color.WHITE)
                .content("您还末创建班次时间，请先新增班次后继续操作。")
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .cancelable(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent(context, ManageTemplateActivity.class);
                        // Passes the extra data_type with value 1 to ManageTemplateActivity, which
                        // reads it on its side.
                        intent.putExtra("data_type", 1);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // no op
                    }

                })
                .build();
        dialog.show();
    }

    /**
     * Handler that opens the schedule editor when work patterns exist, otherwise shows the hint dialog
     */
    private class ScheduleHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep the fragment alive; handleMessage
         * checks for null before using it.
         */
        private WeakReference<SalesScheduleFragment> fragmentRef;

        public ScheduleHandler(SalesScheduleFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SalesScheduleFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (message.what) {
                    case MSG_LOAD_PATTERN:
                        // obj is null when the body parsed to null or had no salesWorkPatternList
                        // key, so both cases fall into the empty branch below.
                        List<ClassTemplateVo> templates = (List<ClassTemplateVo>) message.obj;
                        // Example: a null obj or an empty list shows the hint dialog, while a list
                        // with one template opens EditScheduleActivity.
                        if (templates == null || templates.size() <= 0) {
                            fragment.showNoPatternDialog();
                        } else {
                            Intent intent = new Intent(getActivity(), EditScheduleActivity.class);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_edit_schedule:
                // Editing needs at least one pattern, so this path goes through the server check
                // instead of opening the editor directly.
                requestWorkPattern();
                break;
            case R.id.cv_class_template:
                Intent intent = new Intent(getActivity(), ClassTemplateActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Make an http request to get work pattern
     */
    public void requestWorkPattern() {
        Map<String, String> params = new HashMap<>();
        // Only the token is sent; the reply is matched by action in onReceiveHttpResponseEvent.
        params.put("token", guideApp.getToken());
        sendHttpRequest(params, SalesManageHttpAction.GET_SALES_WORK_PATTERN);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base class gets the first chance, and when it reports the event as handled, nothing
        // here runs.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }
        if (SalesManageHttpAction.GET_SALES_WORK_PATTERN.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject root = JSONObject.parseObject((String) message.obj);
                // The message is obtained before parsing, so it is sent on every success path,
                // with obj left null when there is no list.
                Message msg = handler.obtainMessage(MSG_LOAD_PATTERN);
                if (root != null) {
                    if (root.containsKey("salesWorkPatternList")) {
                        // fastjson turns the array string into a list of ClassTemplateVo objects.
                        List<ClassTemplateVo> templates = JSONArray.parseArray(root.getString("salesWorkPatternList"),
                                ClassTemplateVo.class);
                        msg.obj = templates;
                    }
                    handler.sendMessage(msg);
                } else {
                    handler.sendMessage(msg);
                }
            } else {
                // Non-success results only show a toast and send no message, so neither the dialog
                // nor the editor appears.
                CommonUtils.showHttpResponseToast(context, message);
            }
        }
        // Returns true for every event that reaches this point, including actions other than the
        // work pattern request.
        return true;
    }
}
