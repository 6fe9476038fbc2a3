/*
 * Lists the store's marketing activities and lets the salesperson preview or share one, in one of
 * three modes read from the "data_type" extra. The list is fetched over HTTP; the response event
 * is turned into a handler message, and the handler fills the adapter on the main thread. In
 * Normal mode a share grid sends the link to chat apps, the clipboard or a customer picker. In
 * Customer_Send mode the chosen activity is returned to the caller as the result. In Group_Send
 * mode a link message is batch-sent to the group described by the "group_batch_message" extra. The
 * share fields are set before the dialog or batch send reads them.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ShareItemAdapter3;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.WebViewTypeEnum;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.util.MessageSender;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.ActivityBean;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.ShareItem;
import com.brivinex.eke.activity.view.fragment.group.GroupSentSuccessFragment;
import com.brivinex.eke.activity.view.widget.GroupSendFailDialog;
import com.mob.MobSDK;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.adapter.BaseAdapterHelper;
import com.ycdyng.refreshnestedlayout.widget.adapter.QuickAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareActivityActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * The message `what` code the handler uses for a finished activity-list request, whether it
     * succeeded or failed.
     */
    private final static int ACTIVITY_FLAG = 1;

    /**
     * Batch-sends the chosen activity to a group, then opens the group-sent success screen.
     */
    public static final short Group_Send = 2;

    /**
     * Hands the chosen activity back to the calling screen as the "data" extra and closes.
     */
    public static final short Customer_Send = 1;

    /**
     * The default mode, which shows the share grid. The dataType field starts as 0, so it is
     * Normal unless the intent says otherwise.
     */
    public static final short Normal = 0;

    private RefreshNestedListViewLayout listLayout;

    private SalesBean sales;

    private QuickAdapter<ActivityBean> adapter;

    private List<ActivityBean> activities;

    private ActivityBean selectedActivity;

    /**
     * One of Normal, Customer_Send or Group_Send. It decides what the share and preview buttons do
     * and what a returned preview selection does.
     */
    private int dataType;

    private DialogPlus shareDialog;

    /**
     * Share payload fields. They are filled by onShareClick or onActivityResult, then read later
     * by the share grid click handler and by sendGroupMessage, which also reuses them on retry.
     */
    private String shareUrl;
    private String storeName;
    private String shareTitle;
    private String shareBanner;

    /**
     * Created lazily by sendGroupMessage. It is set back to null after each result and in onStop,
     * so the next send builds a fresh dialog.
     */
    private MaterialDialog progressDialog;

    private ActivityHandler handler;

    /**
     * Assigned in onCreate and passed to every ShareHelper call that takes a listener.
     */
    private PlatformActionListener shareListener = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // The mode is only overwritten when the key is present, so a missing extra leaves the
            // mode at Normal.
            if (intent.getExtras().containsKey("data_type")) {
                dataType = intent.getExtras().getInt("data_type", Normal);
            }
        }

        handler = new ActivityHandler(this);
        sales = CommonUtils.getSalesBean(mContext);
        activities = new ArrayList<>();
        // The adapter is bound to the same list instance that the handler clears and refills, so
        // notifyDataSetChanged alone shows new data.
        adapter = new QuickAdapter<ActivityBean>(this, R.layout.item_share_activity, activities) {
            @Override
            protected void convert(final int position, BaseAdapterHelper holder, ActivityBean bean) {

                String typeName = "";
                // Maps the numeric activity type (1 to 8) to its display label. Any other type
                // shows an empty label.
                switch (bean.getType()) {
                    case 1:
                        typeName = "满减活动";
                        break;
                    case 2:
                        typeName = "满折活动";
                        break;
                    case 3:
                        typeName = "限时折扣";
                        break;
                    case 4:
                        typeName = "商品专题";
                        break;
                    case 5:
                        typeName = "砍价活动";
                        break;
                    case 6:
                        typeName = "预售活动";
                        break;
                    case 7:
                        typeName = "满送活动";
                        break;
                    case 8:
                        typeName = "老客带新客";
                }

                holder.setText(R.id.activity_type_text_view, typeName);
                // The "new" flag shows only for activities created less than one day ago. For
                // example, an activity created this morning gives 0 days and stays flagged.
                if (DateUtils.getDaysBetweenNow(bean.getGmtCreate()) >= 1) {
                    holder.setVisibility(R.id.activity_flag_text_view, View.GONE);
                } else {
                    holder.setVisibility(R.id.activity_flag_text_view, View.VISIBLE);
                }
                holder.setText(R.id.activity_title_text_view, bean.getTitle());

                // The date range shows only when both the start and end timestamps are non-zero.
                // Otherwise the row hides the time text.
                if (bean.getStartTime() != 0 && bean.getEndTime() != 0) {
                    holder.setText(R.id.activity_time_text_view, DateUtils.formatDate(bean.getStartTime(), 0) + " -- " + DateUtils.formatDate(bean.getEndTime(), 0));
                    holder.setVisibility(R.id.activity_time_text_view, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.activity_time_text_view, View.GONE);
                }

                // The preview button's tag holds the activity URL with a preview parameter
                // appended. onPreViewClick receives that string.
                holder.setTag(R.id.preview_text_view, bean.getUrl() + "&type=preview");
                holder.setOnClickListener(R.id.preview_text_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPreViewClick(position, (String) view.getTag());
                    }
                });
                holder.setTag(R.id.share_text_view, bean);
                holder.setOnClickListener(R.id.share_text_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityBean tag = (ActivityBean) view.getTag();
                        selectedActivity = (ActivityBean) view.getTag();
                        // Type 8 activities share their separate spread title, description and
                        // banner; every other type shares its normal fields.
                        if (tag.getType() == 8) {
                            onShareClick(position, tag.getSpreadTitle(), tag.getSpreadDescs(), tag.getSpreadBanner(), tag.getUrl());
                        } else {
                            onShareClick(position, tag.getTitle(), tag.getDescs(), tag.getBanner(), tag.getUrl());
                        }
                    }
                });

                ImageView banner = (ImageView) holder.getView(R.id.banner_image_view);
                // The banner is reloaded only when the recycled view's tag differs from this row's
                // URL. This skips redundant loads when the same row is rebound.
                if (banner.getTag() == null || !banner.getTag().equals(bean.getBanner())) {
                    mImageLoader.displayImage(bean.getBanner(), banner);
                    banner.setTag(bean.getBanner());
                }
            }
        };
    }

    @Override
    protected void initView() {
        listLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
    }

    @Override
    protected void setupView() {
        mTitleTextView.setText(R.string.share_activity);
        listLayout.setAdapter(adapter);
        // Shown by the list layout when the adapter has no rows.
        listLayout.setEmptyLayoutTextContent("暂无活动");

        listLayout.setOnRefreshListener(new RefreshNestedLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the same request. The handler then ends the refresh, not
                // the initial load.
                loadActivities();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share SDK is initialized here, before the share listener is created and before any
        // ShareHelper call can run.
        MobSDK.init(mContext, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");

        shareListener = new ShareActionListener(mContext);
        // Stores false under "new_activity_index" for this salesperson and broadcasts the given
        // action so other screens can react.
        CommonUtils.saveBooleanAndBroadcast(mContext, mApp.getSalesId(),
                "new_activity_index", false,
                "com.fennonix.guide.minus_my_new_indicator");

        // The loading layout stays up until the handler calls loadComplete for the response.
        listLayout.showLoadingLayout();
        loadActivities();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_image_view:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request from the cached SalesBean loaded in initData. The result comes back
     * through onReceiveHttpResponseEvent.
     */
    private void loadActivities() {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("salesId", String.valueOf(sales.getSales().getId()));
        params.put("storeId", String.valueOf(sales.getStore().getId()));
        params.put("supplierId", String.valueOf(sales.getStoreSales().getSupplierId()));
        sendHttpRequest(params, UserHttpAction.GET_STORE_ACTIVITY);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Events the base class handles are not processed again here.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }
        if (UserHttpAction.GET_STORE_ACTIVITY.equals(message.actionEnum)) {
            // A message is sent even on failure, with a null obj. This lets the handler still end
            // the loading or refresh state.
            Message msg = handler.obtainMessage(ACTIVITY_FLAG);
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                // Only a JSON object with a "list" key yields data. Any other body leaves obj
                // null, so the current list is kept.
                if (jsonObject != null && jsonObject.containsKey("list")) {
                    msg.obj = JSONArray.parseArray(jsonObject.getString("list"), ActivityBean.class);
                }
            } else {
                CommonUtils.showHttpResponseToast(mContext, message);
            }
            handler.sendMessage(msg);
        }
        // Returns true for every event that reaches this point, including responses to other
        // actions.
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1043 is the preview web view started by onPreViewClick. Its result carries
            // back the row position as "select_item", checked against the list size before use.
            case 1043:
                if (resultCode == RESULT_OK) {
                    int index = data.getExtras().getInt("select_item");
                    if (index >= 0 && index < activities.size()) {
                        ActivityBean activity = activities.get(index);
                        if (activity != null) {
                            if (dataType == Customer_Send) {
                                Intent intent = new Intent();
                                Bundle args = new Bundle();
                                args.putSerializable("data", activities.get(index));
                                intent.putExtras(args);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // The group send path here puts the store's name and the activity
                                // title into the message. This differs from onShareClick, which
                                // uses the activity title and description.
                                shareUrl = activity.getUrl();
                                storeName = sales.getStore().getName();
                                shareTitle = activity.getTitle();
                                shareBanner = CommonUtils.toSmallImageUrl(activity.getBanner());
                                sendGroupMessage();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        // The item order in this grid must match the positions handled by itemClickListener; the
        // grid has four columns.
        List<ShareItem> shareItems = CommonUtils.getShareItems(2);
        ShareItemAdapter3 adapter = new ShareItemAdapter3(mContext, shareItems, true, false);
        GridHolder viewHolder = new GridHolder(4);
        shareDialog = DialogPlus.newDialog(mContext)
                .setHeader(R.layout.dialog_plus_social_share_header)
                .setContentHolder(viewHolder)
                .setOnItemClickListener(itemClickListener)
                .setAdapter(adapter)
                .setExpanded(false)
                .setCancelable(true)
                .create();
        shareDialog.show();
    }

    /**
     * Handles a tap on the share grid. The position picks the target and the dialog closes after
     * any tap.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View v, int position) {

            switch (position) {
                // WeChat takes its title and description straight from selectedActivity. The other
                // targets use the stored storeName and shareTitle fields, in different argument
                // orders.
                case 0:
                    ShareHelper.shareToWechat(shareUrl, shareBanner
                            , selectedActivity.getTitle(), selectedActivity.getDescs(), shareListener);
                    break;
                case 1:
                    ShareHelper.shareToWechatMoments(shareUrl, shareBanner
                            , shareTitle, storeName, shareListener);
                    break;
                case 2:
                    ShareHelper.shareToQQ(shareUrl, shareBanner
                            , storeName, shareTitle, shareListener);
                    break;
                case 3:
                    ShareHelper.shareToQZone(shareUrl, shareBanner
                            , storeName, shareTitle, shareListener);
                    break;
                case 4:
                    // Builds a link message and opens the customer picker with request code 1002,
                    // passing that message along.
                    Map<String, Object> map = MessageBuilder.linkMessage(storeName,
                            shareTitle, shareBanner, shareUrl, 0);

                    CommonUtils.openSelectCustomer(
                            mContext, 1002, map);
                    break;
                case 5:
                    CommonUtils.copyToClipboard(mContext, shareUrl);
                    break;
                case 6:
                    // The app label is passed as the string form of its resource id number, not
                    // the resolved label text.
                    ShareHelper.shareWorkWeChatLink(shareUrl, shareBanner
                            , storeName, shareTitle, mContext.getPackageName(), String.valueOf(mContext.getApplicationInfo().labelRes), mContext);
                    break;
            }
            dialog.dismiss();
        }
    };

    /**
     * The position indexes activities and is used only in Customer_Send mode. In the other modes
     * the title, description, banner and URL are passed in directly, chosen by type in the row's
     * share button.
     */
    public void onShareClick(final int position, String title, String descs, String banner, String url) {
        if (dataType == Customer_Send) {
            // Asks for confirmation before returning the activity. A negative tap simply closes
            // the dialog and stays on the list.
            new MaterialDialog.Builder(mContext).content(R.string.tip_share_activity).positiveColorRes(R.color.dominant_color).
                    positiveText(R.string.send).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel).cancelable(false).
                    callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Intent intent = new Intent();
                            Bundle args = new Bundle();
                            args.putSerializable("data", activities.get(position));
                            intent.putExtras(args);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }).show();
        } else if (dataType == Group_Send) {
            shareUrl = url;
            // Here the activity title goes into storeName and the description into shareTitle.
            // sendGroupMessage and the share grid then read them in that form.
            storeName = title;
            shareTitle = descs;
            // Group sends use a small-image version of the banner, while the share grid below uses
            // the full banner.
            shareBanner = CommonUtils.toSmallImageUrl(banner);
            sendGroupMessage();
        } else {
            shareUrl = url;
            storeName = title;
            shareTitle = descs;
            // An activity without a banner falls back to the store logo, so shared links always
            // carry an image URL from one of the two.
            if (TextUtils.isEmpty(banner)) {
                shareBanner = CommonUtils.getSalesBean(this).getStore().getLogo();
            } else {
                shareBanner = banner;
            }
            showShareDialog();
        }
    }

    public void onPreViewClick(int position, String url) {
        Intent intent;
        // In both sending modes the preview opens for result with a send button and the row
        // position. A tap on send returns to onActivityResult with code 1043. Normal mode only
        // views the page.
        if (dataType == Customer_Send || dataType == Group_Send) {
            intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("data", url);
            intent.putExtra("data_type", WebViewTypeEnum.ACTIVITY_DETAIL);
            intent.putExtra("right_text_view_resid", R.string.send);
            intent.putExtra("select_item", position);
            startActivityForResult(intent, 1043);
        } else {
            intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("data", url);
            startActivity(intent);
        }

    }

    /**
     * Runs only when the intent carries "group_batch_message"; without it the call does nothing.
     * The payload comes from the four share fields, so they must be set before this is called.
     */
    private void sendGroupMessage() {
        Intent intent = getIntent();
        if (intent.hasExtra("group_batch_message")) {
            if (progressDialog == null) {
                progressDialog = new MaterialDialog.Builder(mContext)
                        .title(R.string.waiting_hint)
                        .content(R.string.app_loading)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .build();
            }
            progressDialog.show();
            // The dialog cannot be dismissed by the user while the batch request is in progress.
            progressDialog.setCancelable(false);
            BatchMsgInfo batchMsgInfo = (BatchMsgInfo) intent.getSerializableExtra("group_batch_message");
            Map<String, Object> messageMap = MessageBuilder.linkMessage(
                    storeName, shareTitle, shareBanner, shareUrl, 0);
            MessageSender.sendBatchMessage(mContext, mApp.getToken(),
                    batchMsgInfo, messageMap, new MessageSender.SendCallback() {
                        @Override
                        public void onResult(HttpResponseEventMessage message) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            // FAIL and ERROR show the server text, or a default failure text when
                            // it is empty. NOT_ZERO shows the server text as is. Both then offer a
                            // retry.
                            if (message.eventType == EventStatusEnum.FAIL.ordinal() ||
                                    message.eventType == EventStatusEnum.ERROR.ordinal()) {
                                String data = (String) message.obj;
                                if (TextUtils.isEmpty(data)) {
                                    data = "发送失败！";
                                }
                                Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
                                showRetryDialog();
                            } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                                String data = (String) message.obj;
                                Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
                                showRetryDialog();
                            } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                                // On success the SaleClientsActivity opens with the success
                                // fragment's simple class name, and this screen closes.
                                Intent intent = new Intent(mContext, SaleClientsActivity.class);
                                intent.putExtra("name", GroupSentSuccessFragment.class.getSimpleName());
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * A retry calls sendGroupMessage again with the same stored fields and intent extra. Quitting
     * closes this screen.
     */
    private void showRetryDialog() {
        GroupSendFailDialog dialog = new GroupSendFailDialog(mContext, R.style.pop_window_dialog);
        dialog.setListener(new GroupSendFailDialog.OnSendFailListener() {
            @Override
            public void onSendAgain() {
                sendGroupMessage();
            }

            @Override
            public void onQuitSend() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the dialog when the screen stops, so a later send or result creates a new one
        // rather than reusing a stale one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Static, and it holds the activity only through a weak reference, so queued messages do not
     * keep the screen alive.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<ShareActivityActivity> activityRef;

        public ActivityHandler(ShareActivityActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShareActivityActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone, or before its list layout exists,
            // are dropped.
            if (activity == null || activity.listLayout == null) {
                return;
            }
            switch (msg.what) {
                case ACTIVITY_FLAG:
                    List list = (List) msg.obj;
                    // A null or empty result leaves the current rows in place. A non-empty result
                    // replaces them all.
                    if (list != null && list.size() > 0) {
                        activity.activities.clear();
                        activity.activities.addAll(list);
                        activity.adapter.notifyDataSetChanged();
                    }
                    // Ends whichever indicator started the request: pull-to-refresh, or the
                    // initial loading layout from onCreate.
                    if (activity.listLayout.isRefreshing()) {
                        activity.listLayout.refreshComplete();
                    } else {
                        activity.listLayout.loadComplete();
                    }
                    break;
            }
        }
    }
}
