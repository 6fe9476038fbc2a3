/*
 * Shows the sales person's rating screen: an average score and a list of tag counts, both
 * requested from the server when the screen is created. Opening it stores a false flag for the
 * current sales id, sends a local broadcast, and cancels a system notification whose id is derived
 * from the intent's "data" extra. The tag response is sorted and inflated into a FlowLayout. The
 * average-score response passes through RatingHandler, a Handler holding a weak reference, which
 * formats it into the score text. The detail link opens the comment list page in WebViewActivity.
 */
package com.brivinex.eke.activity.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.ViewAnimationHelper;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.SalesTag;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的评价
 */
public class SalesCommentActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * The only message code RatingHandler acts on; other codes are ignored.
     */
    private static final int MSG_SHOW_AVG_APPRAISE = 1;
    private NotificationManager notificationManager;
    private TextView commentDetailText;
    private TextView evaluateValueText;
    private TextView noEvaluateHint;
    /**
     * Created in initListener; the average-score branch of the response handler uses it, so it
     * must exist before that response arrives.
     */
    private RatingHandler handler;
    /**
     * Read from the stored sales bean in initView and used only to build the detail page URL.
     */
    private long salesId;
    private FlowLayout flowLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sales_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores false under the "new_sales_comment_index" key, scoped to the current sales id
        // from mApp.
        PreferenceUtils.saveBoolean(mContext, "new_sales_comment_index", mApp.getSalesId(), false);
        Intent intent = new Intent();
        intent.setAction("com.fennonix.guide.minus_my_new_indicator");
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Both requests go out after super.onCreate; their results arrive in
        // onReceiveHttpResponseEvent in no guaranteed order.
        requestSalesTags();
        requestAvgAppraise();
    }

    /**
     * 取消系统通知栏
     *
     * @param intent
     */
    private void cancelNotification(Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                // A missing "data" extra skips the cancel; Bundle.getLong returns 0 when the
                // stored value is not a long.
                long orderId = intent.getExtras().getLong("data");
                if (orderId >= 0) {
                    notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    // 通知id为数据加上偏移量333
                    int notifyId = (int) (orderId + 333L);
                    notificationManager.cancel(notifyId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        salesId = CommonUtils.getSalesBean(mContext).getSales().getId();
        cancelNotification(getIntent());
    }

    @Override
    protected void initData() {
        commentDetailText = (TextView) findViewById(R.id.comment_detail_text_view);
        evaluateValueText = (TextView) findViewById(R.id.tv_evaluate_value);
        noEvaluateHint = (TextView) findViewById(R.id.tv_no_evaluate_hint);
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
    }

    @Override
    protected void initListener() {
        titleTextView.setText(R.string.my_comment);
        handler = new RatingHandler(this);
        commentDetailText.setOnClickListener(this);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        if (super.onReceiveHttpResponseEvent(msg)) {
            return true;
        }

        // A failed request, a missing key or an empty list each show the no-rating hint instead of
        // tags.
        if (UserHttpAction.GET_SALES_TAG.equals(msg.actionEnum)) {//销售标签
            if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("salesTagCountList")) {
                    List<SalesTag> tagList = JSONArray.parseArray(jsonObject.getString("salesTagCountList"), SalesTag.class);
                    if (tagList != null && tagList.size() > 0) {
                        // Sorts by count, highest first, and puts the shorter tag text first when
                        // counts are equal. For example, "fast" 7, "on time" 7 and "neat" 3 come
                        // out as fast, on time, neat.
                        Collections.sort(tagList, new Comparator<SalesTag>() {
                            @Override
                            public int compare(SalesTag salesTag, SalesTag t1) {
                                if (salesTag.getCount() > t1.getCount()) {
                                    return -1;
                                } else if (salesTag.getCount() < t1.getCount()) {
                                    return 1;
                                } else {
                                    if (salesTag.getTag().length() < t1.getTag().length()) {
                                        return -1;
                                    } else {
                                        return 1;
                                    }
                                }
                            }
                        });
                        // Tags are added in sorted order, each appended to the end of the
                        // FlowLayout.
                        for (int i = 0; i < tagList.size(); i++) {
                            addTagView(tagList.get(i));
                        }
                    } else {
                        noEvaluateHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    noEvaluateHint.setVisibility(View.VISIBLE);
                }
            } else {
                noEvaluateHint.setVisibility(View.VISIBLE);
            }
        } else if (UserHttpAction.GET_SALES_AVG_APPRAISE.equals(msg.actionEnum)) {//好评率
            // A message is taken from the handler in every case, but on success it is sent only
            // when avgAppraise is present; otherwise the score text stays as it was.
            Message message = handler.obtainMessage(MSG_SHOW_AVG_APPRAISE);

            if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("avgAppraise")) {
                    message.obj = jsonObject.getFloat("avgAppraise");
                    message.sendToTarget();
                }
            } else {
                // -1 marks a failed request, which the handler shows as "--".
                message.obj = -1F;
                message.sendToTarget();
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
            case R.id.comment_detail_text_view:
                // Builds the page URL from the fixed base and path, with salesId and token as
                // query parameters; the page title is passed as a string resource id.
                String url = String.format("%s%s?salesId=%s&token=%s", "https://mall.shop.example",
                        "/sales/salesEvluateList.htm", salesId, mApp.getToken());
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("data", url);
                intent.putExtra("title_text_view_resid", R.string.comment_detail);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * 获取标签信息
     */
    private void requestSalesTags() {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        sendHttpRequest(params, UserHttpAction.GET_SALES_TAG);
    }

    /**
     * 获取评分信息
     */
    private void requestAvgAppraise() {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        sendHttpRequest(params, UserHttpAction.GET_SALES_AVG_APPRAISE);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; once the activity is collected, messages are dropped.
     */
    private static class RatingHandler extends Handler {

        private WeakReference<SalesCommentActivity> activityRef;

        public RatingHandler(SalesCommentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SalesCommentActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_SHOW_AVG_APPRAISE:
                        // Expects a Float in obj, as both senders above supply. Positive values
                        // are shown as they are (4.8 displays "4.8"), exactly 0 shows the
                        // no-rating text, and negative values, including the -1 failure marker,
                        // show "--".
                        float avgAppraise = (float) msg.obj;
                        if (avgAppraise > 0) {
                            activity.evaluateValueText.setText(String.valueOf(avgAppraise));
                        } else if (avgAppraise == 0) {
                            activity.evaluateValueText.setText("暂无评价");
                        } else {
                            activity.evaluateValueText.setText("--");
                        }

                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void addTagView(final SalesTag salesTag) {
        // Inflated with a null parent; layout parameters are applied when the view is added to the
        // FlowLayout.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_label_view_item, null);
        CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.ctv_label);
        // The label is the tag, one space, then the count; the click handler below depends on the
        // count being the text after the last space.
        checkedTextView.setText(salesTag.getTag() + " " + salesTag.getCount());
        checkedTextView.setTag(salesTag.getId());
        checkedTextView.setChecked(false);//默认不选中

        //默认隐藏，动画加载
        checkedTextView.setEnabled(false);//不可点击
        convertView.setVisibility(View.GONE);
        // Each click flips the checked state and moves the shown count by one: "fast 7" becomes
        // "fast 8" when checked and returns to "fast 7" when unchecked. Only the label changes;
        // nothing is sent to the server.
        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView textView = (CheckedTextView) v;
                if (textView.isChecked()) {
                    textView.setChecked(false);
                    String originalStr = textView.getText().toString();
                    // Splitting at the last space keeps tags that contain spaces intact, so "on
                    // time 3" splits into "on time" and "3".
                    int lastIndex = originalStr.lastIndexOf(" ");
                    String before = originalStr.substring(0, lastIndex);
                    String after = originalStr.substring(lastIndex + 1);
                    int count = Integer.parseInt(after);
                    textView.setText(before + " " + (count - 1));
                } else {
                    textView.setChecked(true);
                    String originalStr = textView.getText().toString();
                    int lastIndex = originalStr.lastIndexOf(" ");
                    String before = originalStr.substring(0, lastIndex);
                    String after = originalStr.substring(lastIndex + 1);
                    int count = Integer.parseInt(after);
                    textView.setText(before + " " + (count + 1));
                }
            }
        });
        // An index of -1 appends at the end, which keeps the sorted order.
        flowLayout.addView(convertView, -1);
        ViewAnimationHelper.fadeIn(convertView);
    }
}
