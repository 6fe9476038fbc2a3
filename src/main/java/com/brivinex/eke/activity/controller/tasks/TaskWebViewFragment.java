/*
 * Hosts an embedded web page for sales tasks and turns the page's bridge calls into native
 * screens, share dialogs, server requests and token refreshes. The page may only load URLs from
 * the list passed to newInstance, and the first page comes from the hosting activity's "data"
 * intent extra. Bridge handlers record ids in fields such as salesTaskId, customerId, completeUrl
 * and shareUrl, then start a request through sendHttpRequest. Results come back later through
 * onReceiveHttpResponseEvent, which reads those fields again, so each request must follow the
 * handler that filled them. Token refresh runs apart from that path: a direct login request whose
 * success posts a message to TaskHandler, which reloads the page.
 */
package com.brivinex.eke.activity.controller.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivinex.eke.activity.adapter.ShareItemAdapter3;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.BossTasksActivity;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.CustomerDetailActivity;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.controller.SaleTasksActivity;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.TaskHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.ShareItem;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.fennonix.lib.manager.app.TinkerManager;
import com.fennonix.lib.manager.common.jsbridge.BridgeHandler;
import com.fennonix.lib.manager.common.jsbridge.CallBackFunction;
import com.fennonix.lib.manager.common.jsbridge.DefaultHandler;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.http.RequestManager;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.wbcontainer.WebViewHttpEventFragment;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Web view fragment whose typed application object is GuideAppLike; the inherited webView,
 * urlList, rootView, rightImageView and context fields are used throughout.
 */
public class TaskWebViewFragment extends WebViewHttpEventFragment<GuideAppLike>{

    /**
     * Result listener given to every ShareHelper call; it is built in onCreate, so sharing before
     * onCreate would pass null.
     */
    private PlatformActionListener shareListener = null;

    /**
     * Argument key under which newInstance stores the URL list that onAttach reads back.
     */
    private static final String CAN_LOAD_URL_KEY = "web_can_load_url";

    /**
     * Message code that TaskHandler maps to a page reload; refreshLoginToken sends it after a
     * token is saved.
     */
    private static final int RELOAD_MESSAGE_WHAT = 3;

    private final static String TAG = TaskWebViewFragment.class.getSimpleName();

    /**
     * Set by the contactHimUrl and submitTaskUrl handlers and read later by hideProgress and by
     * the success broadcast, so it holds the most recent task the page named.
     */
    private String salesTaskId;

    /**
     * Full callback URL saved by submitTaskUrl when no picture upload is needed; the page loads it
     * only after the complete-task request succeeds.
     */
    private String completeUrl;

    /**
     * Id sent by requestCustomerDetail; written by both contact handlers just before that request.
     */
    private String customerId;

    /**
     * Customer parsed from the first entry of the detail response; openChatCustomer passes it to
     * the chat screen.
     */
    private CustomerVo customerVo;

    /**
     * Progress dialog shared by the customer-detail and flash-sale requests; the matching response
     * branch dismisses it and sets it back to null.
     */
    private MaterialDialog loadingDialog;

    /**
     * Created in onCreate and bound to the weak-reference handler below.
     */
    private TaskHandler handler;

    /**
     * Share fields: shareUrl is set on every shareActivityAction call, while productName and
     * productPicUrl are filled once from the flash-sale response and then reused.
     */
    private String shareUrl;
    private String productName;
    private String productPicUrl;
    private String shareContent;
    private DialogPlus shareDialog;

    /**
     * The only path that puts the allowed-URL list into the arguments; onAttach reads that list
     * without a null check, so building the fragment another way fails there.
     */
    public static TaskWebViewFragment newInstance(ArrayList<String> urlList) {

        Bundle args = new Bundle();
        args.putStringArrayList(CAN_LOAD_URL_KEY,urlList);
        TaskWebViewFragment fragment = new TaskWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created on the thread running onCreate, so its messages, including the
        // reload, are handled on that thread's looper.
        handler = new TaskHandler(this);
        shareListener = new ShareActionListener(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Adds the argument list to the inherited urlList; each attach adds the same entries
        // again, because addAll does not remove duplicates.
        Bundle bundle = getArguments();
        ArrayList<String> urlList = bundle.getStringArrayList(CAN_LOAD_URL_KEY);
        this.urlList.addAll(urlList);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        Intent intent = getActivity().getIntent();
        String url = null;
        // Without a "data" extra, url stays null and the page is not loaded here.
        if (intent.hasExtra("data")){
            url = intent.getStringExtra("data");
        }
        GuideAppLike guideAppLike= (GuideAppLike) TinkerManager.getApplicationLike();
        // Pushes the current application token to syncToken before any page loads, so the first
        // request the page makes can carry it.
        CommonUtils.syncToken(context, guideAppLike.getToken());

        ImageView finishImageView = (ImageView) rootView.findViewById(R.id.finish_image_view);
        // The close icon and the menu icon both send clicks to this fragment's onClick, which
        // passes them on to the base class.
        finishImageView.setOnClickListener(this);

        webView.setDefaultHandler(new DefaultHandler());

        finishImageView.setVisibility(View.VISIBLE);
        finishImageView.setImageResource(R.drawable.ic_close);
        rightImageView.setImageResource(R.drawable.ic_menu_black);

        rightImageView.setOnClickListener(this);

        // The allowed-URL list must be set before loadUrl so that the first page is checked
        // against it as well.
        webView.setCanLoadUrlList(urlList);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        // Bridge call that opens the order detail screen; it does nothing when the payload lacks
        // orderId or the value is empty.
        webView.registerHandler("gotoOrderDetail", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                LogUtils.d(TAG,"data "+data);
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject.containsKey("orderId")) {
                    String orderId = jsonObject.getString("orderId");
                    if (!TextUtils.isEmpty(orderId)) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(context, OrderDetailActivity.class);
                        bundle.putString("order_id_key", orderId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });


        // Opens the task editor inside BossTasksActivity. The fragment is chosen by its simple
        // class name, add_or_edit=false means edit mode, and task_id carries the page's taskId.
        webView.registerHandler("editTaskUrl", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                LogUtils.d(TAG,"data "+data);
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject.containsKey("taskId")) {
                    String orderId = jsonObject.getString("taskId");
                    if (TextUtils.isEmpty(orderId)) {
                        return;
                    }
                    Intent addIntent = new Intent(context, BossTasksActivity.class);
                    addIntent.putExtra("name", BossAddOrEditTaskFragment.class.getSimpleName());
                    addIntent.putExtra("add_or_edit",false);
                    addIntent.putExtra("task_id",orderId);
                    context.startActivity(addIntent);
                }
            }
        });

        // Needs a non-empty taskId, but it only opens BossTaskCenterFragment in BossTasksActivity
        // and does not pass the id on.
        webView.registerHandler("deleteTaskUrl", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                LogUtils.d(TAG,"data "+data);
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject.containsKey("taskId")) {
                    String orderId = jsonObject.getString("taskId");
                    if (TextUtils.isEmpty(orderId)) {
                        return;
                    }
                    Intent addIntent = new Intent(context, BossTasksActivity.class);
                    addIntent.putExtra("name", BossTaskCenterFragment.class.getSimpleName());
                    context.startActivity(addIntent);
                }
            }
        });

        // The page must send a non-empty salesTaskId. customerId is read without a check, and if
        // it is missing requestCustomerDetail sends the text "null", because String.valueOf on a
        // null String returns that word.
        webView.registerHandler("contactHimUrl", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                LogUtils.d(TAG,"data "+data);
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject.containsKey("salesTaskId")) {
                    salesTaskId = jsonObject.getString("salesTaskId");
                    if (TextUtils.isEmpty(salesTaskId)) {
                        return;
                    }
                    customerId = jsonObject.getString("customerId");
                    requestCustomerDetail();
                }
            }
        });

        // Like contactHimUrl, but the only key needed is customerId, and salesTaskId is left as it
        // was.
        webView.registerHandler("contactCustomer", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                LogUtils.d(TAG,"data "+data);
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject.containsKey("customerId")) {
                    customerId = jsonObject.getString("customerId");
                    requestCustomerDetail();
                }
            }
        });

        // Task submission. uploadPic chooses between handing off to the picture upload screen and
        // marking the task complete straight away through hideProgress.
        webView.registerHandler("submitTaskUrl", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                LogUtils.d(TAG,"data "+data);
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject.containsKey("taskId")) {
                    String orderId = jsonObject.getString("taskId");
                    if (TextUtils.isEmpty(orderId)) {
                        return;
                    }
                    boolean uploadPic = jsonObject.getBoolean("uploadPic");
                    String callbackUrl = jsonObject.getString("callbackUrl");
                    salesTaskId = jsonObject.getString("salesTaskId");

                    // callbackUrl is added to a fixed host prefix; for a callbackUrl of "/done"
                    // the result is that prefix followed by "/done", and a missing callbackUrl
                    // adds the text "null".
                    StringBuilder urlBuilder = new StringBuilder("https://shop.example");
                    urlBuilder.append(callbackUrl);
                    if (uploadPic) {
                        Intent addIntent = new Intent(context, SaleTasksActivity.class);
                        addIntent.putExtra("task_id", salesTaskId);
                        addIntent.putExtra("web_url", urlBuilder.toString());
                        addIntent.putExtra("name", SaleTaskPictureUploadFragment.class.getSimpleName());
                        context.startActivity(addIntent);
                        // The current activity is closed once the upload screen starts, so the
                        // upload screen takes over the task.
                        getActivity().finish();
                    } else {
                        // completeUrl must be stored before hideProgress sends the request,
                        // because the success branch of the response handler loads it.
                        completeUrl = urlBuilder.toString();
                        hideProgress();
                    }
                }
            }
        });

        webView.registerHandler("doOtherTaskUrl", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                LogUtils.d(TAG,"data "+data);
                // The payload is only logged; the handler just closes the hosting activity.
                getActivity().finish();
            }
        });

        webView.registerHandler("jumpCustomerInfoAction", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                LogUtils.d(TAG,"data "+data);
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject.containsKey("customerId")) {
                    String customerId = jsonObject.getString("customerId");
                    if (!TextUtils.isEmpty(customerId)) {
                        Intent intent = new Intent(context, CustomerDetailActivity.class);
                        // customerId must be a decimal number, because Long.valueOf throws on any
                        // other text.
                        intent.putExtra("customer_id", Long.valueOf(customerId));
                        startActivity(intent);
                    }
                }
            }
        });

        // Shares a flash-sale item. The first call gets product details from the server, and later
        // calls reuse the cached product name and picture even if they bring a different
        // flashsaleStockId.
        webView.registerHandler("shareActivityAction", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                LogUtils.d(TAG,"data "+data);
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject.containsKey("shareUrl")) {
                    shareUrl = jsonObject.getString("shareUrl");
                    long stockId = jsonObject.getLong("flashsaleStockId");
                    if (TextUtils.isEmpty(productName)) {

                        requestFlashSaleForCustomer(stockId);
                    } else {
                        showShareDialog();
                    }
                }
            }
        });

        webView.registerHandler("updateToken", new BridgeHandler() {
            @Override
            public void handle(String data, CallBackFunction function) {
                // The payload is not read; any updateToken call starts a new login.
                refreshLoginToken();
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Passes the clicks from the close and menu icons to the base fragment.
        super.onClick(v);
    }

    /**
     * Sends the complete-task request for the current salesTaskId with the current token; the
     * reply is handled by the SALES_COMPLETE_TASK branch of onReceiveHttpResponseEvent.
     */
    private void hideProgress() {
        GuideAppLike guideAppLike= (GuideAppLike) TinkerManager.getApplicationLike();
        Map<String,String> map = new HashMap<String,String>();
        map.put("salesTaskId",salesTaskId);
        map.put("token",guideAppLike.getToken());
        sendHttpRequest(map, TaskHttpAction.SALES_COMPLETE_TASK);
    }

    /**
     * Shows an indeterminate progress dialog and asks for the flash-sale stock record; the dialog
     * is dismissed when any reply to SALES_GET_FLASH_SALE_FOR_CUSTOMER arrives.
     */
    private void requestFlashSaleForCustomer(long stockId) {
        loadingDialog = new MaterialDialog.Builder(context).content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();
        GuideAppLike guideAppLike= (GuideAppLike) TinkerManager.getApplicationLike();
        Map<String,String> params = new HashMap<String,String>();
        params.put("stockId", String.valueOf(stockId));
        params.put("token",guideAppLike.getToken());
        sendHttpRequest(params, TaskHttpAction.SALES_GET_FLASH_SALE_FOR_CUSTOMER);
    }

    /**
     * Sends customerId as a one-element "customerIds" value; the reply opens chat with the first
     * customer in the list.
     */
    private void requestCustomerDetail() {
        loadingDialog = new MaterialDialog.Builder(context).content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();
        GuideAppLike guideAppLike= (GuideAppLike) TinkerManager.getApplicationLike();
        Map<String,String> map = new HashMap<String,String>();
        map.put("token",guideAppLike.getToken());
        map.put("customerIds",String.valueOf(customerId));
        sendHttpRequest(map, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    private void openChatCustomer() {
        // Does nothing if no customer was parsed, for example when the list in the reply was
        // empty.
        if (customerVo != null) {
            Intent intent = new Intent(context, ChatCustomerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer_info", customerVo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Handles replies to this fragment's three request types, and only when the base class did not
     * claim the event. It always returns true.
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(final HttpResponseEventMessage responseEventMessage) {
        // A true result from the base class means it already handled the event, so nothing below
        // runs.
        boolean response = super.onReceiveHttpResponseEvent(responseEventMessage);
        if (!response) {
            if (TaskHttpAction.SALES_COMPLETE_TASK.equals(responseEventMessage.actionEnum)) {
                if (responseEventMessage.eventType  == EventStatusEnum.SUCCESS.ordinal()) {
                    // On success the page first goes to the saved callback URL, then a local
                    // broadcast carries salesTaskId under broad_intent_key so that other screens
                    // can react to the finished task.
                    webView.loadUrl(completeUrl);
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setAction("com.fennonix.guide.task_complete_sales");
                    bundle.putSerializable("broad_intent_key", salesTaskId);
                    intent.putExtras(bundle);
                    localBroadcastManager.sendBroadcast(intent);
                } else if (responseEventMessage.eventType  == EventStatusEnum.NOT_ZERO.ordinal()) {
                    // NOT_ZERO replies carry a JSON body whose errmsg, when present, is shown as a
                    // long toast; a body without errmsg shows nothing.
                    JSONObject jsonObject = JSONObject.parseObject((String) responseEventMessage.obj);
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        if (jsonObject.containsKey("errmsg")) {
                            Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (responseEventMessage.eventType  == EventStatusEnum.ERROR.ordinal()) {
                    Toast.makeText(context, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
                }
            } else if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(responseEventMessage.actionEnum)) {
                // The dialog is dismissed before the event type is checked, so it closes on error,
                // NOT_ZERO and success alike.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (responseEventMessage.eventType  == EventStatusEnum.ERROR.ordinal()) {
                    Toast.makeText(context, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
                } else if (responseEventMessage.eventType  == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) responseEventMessage.obj);
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        if (jsonObject.containsKey("errmsg")) {
                            Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (responseEventMessage.eventType  == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) responseEventMessage.obj);
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        if (jsonObject.containsKey("customerInfoList")) {
                            // Only the first entry of customerInfoList is used, even if the server
                            // returns more than one customer.
                            List<CustomerBean> customerBeanList = JSONArray.parseArray(jsonObject.getString("customerInfoList"), CustomerBean.class);
                            if (customerBeanList != null && customerBeanList.size() > 0) {
                                CustomerBean customerBean = customerBeanList.get(0);
                                customerVo = customerBean.getCustomerVo();
                                openChatCustomer();
                            }
                        }
                    }
                }
            } else if (TaskHttpAction.SALES_GET_FLASH_SALE_FOR_CUSTOMER.equals(responseEventMessage.actionEnum))  {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (responseEventMessage.eventType  == EventStatusEnum.ERROR.ordinal()) {
                    Toast.makeText(context, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
                } else if (responseEventMessage.eventType  == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) responseEventMessage.obj);
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        if (jsonObject.containsKey("errmsg")) {
                            Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (responseEventMessage.eventType  == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) responseEventMessage.obj);
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        if (jsonObject.containsKey("flashsaleVo")) {
                            String flashsaleVoString = jsonObject.getString("flashsaleVo");
                            if (!TextUtils.isEmpty(flashsaleVoString)) {
                                JSONObject flashsaleVoJSONObject = JSONObject.parseObject(flashsaleVoString);
                                // The product data sits two levels deep, in flashsaleVo then
                                // flashsaleStock, and the share dialog opens only if productName
                                // exists at that depth.
                                if (flashsaleVoJSONObject.containsKey("flashsaleStock")) {
                                    String flashsaleStockString = flashsaleVoJSONObject.getString("flashsaleStock");
                                    JSONObject flashsaleStockJSONObject = JSONObject.parseObject(flashsaleStockString);
                                    if (flashsaleStockJSONObject.containsKey("productName")) {
                                        productName = flashsaleStockJSONObject.getString("productName");
                                        productPicUrl = flashsaleStockJSONObject.getString("productPicUrl");
                                        // The raw picture URL is passed through formatImageUrl
                                        // before it is cached for sharing.
                                        productPicUrl = CommonUtils.formatImageUrl(productPicUrl);
                                        showShareDialog();
                                    }
                                }

                            }
                        }
                    }
                }
            }

        }
        return true;
    }

    /**
     * Builds a fresh bottom share dialog each time it is called; the click listener below maps
     * each grid position to one share target.
     */
    private void showShareDialog() {
        List<ShareItem> shareItems =  CommonUtils.getShareItems(2);

        ShareItemAdapter3 shareAdapter = new ShareItemAdapter3(context, shareItems, true, false);

        // The share items are laid out in a grid four columns wide.
        GridHolder headerGridHolder = new GridHolder(4);
        shareDialog = DialogPlus.newDialog(context)
                .setHeader(R.layout.dialog_plus_social_share_header)
                .setContentHolder(headerGridHolder)
                .setOnItemClickListener(shareItemClickListener)
                .setAdapter(shareAdapter)
                .setExpanded(false)
                .setCancelable(true)
                .create();
        shareDialog.show();
    }

    /**
     * Positions 0 to 3 call the matching ShareHelper method, 4 sends by SMS, 5 copies the link and
     * 6 uses the business share call. Any other position does nothing, and in every case the
     * dialog is then closed.
     */
    private OnItemClickListener shareItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
            switch (position) {
                case 0: {
                    ShareHelper.shareToWeChatFriend(shareUrl,productPicUrl, productName,shareContent, shareListener);
                    break;
                }
                case 1: {
                    // This call takes shareContent and productName in the reverse order of the
                    // other ShareHelper calls.
                    ShareHelper.shareToWeChatMoments(shareUrl,productPicUrl, shareContent, productName, shareListener);
                    break;
                }
                case 2: {
                    ShareHelper.shareToQQ(shareUrl,productPicUrl, productName, shareContent, shareListener);
                    break;
                }
                case 3: {
                    ShareHelper.shareToQZone(shareUrl,productPicUrl, productName, shareContent, shareListener);
                    break;
                }
                case 4: {
                    Map<String, Object> shareMap = MessageBuilder.buildShareMap(productName, shareContent, productPicUrl, shareUrl, 0);
                    CommonUtils.shareBySms(context, 1002, shareMap);
                    break;
                }
                case 5: {
                    CommonUtils.copyLink(context, shareUrl);
                    break;
                }
                case 6: {
                    // The business share call gets the app's package name and the resource id of
                    // its label, turned into a decimal string.
                    String appId = context.getPackageName();
                    String resId = String.valueOf(context.getApplicationInfo().labelRes);
                    ShareHelper.shareToWeChatBusiness(shareUrl,productPicUrl, productName,shareContent, appId, resId, context);
                    break;
                }
                default:
                    break;
            }
            dialog.dismiss();
        }
    };

    /**
     * The message is only checked for null; the token it carries is not read, because the page
     * reload picks up the token already synced.
     */
    private void reloadWebView(Message message) {
        if (message != null) {
            webView.reload();
        }
    }

    // Logs in again with the saved account to get a fresh token, then reloads the page
    private void refreshLoginToken() {
        // Sent straight through the shared Volley queue instead of sendHttpRequest, so the reply
        // never goes through onReceiveHttpResponseEvent.
        final RequestManager requestManager = RequestManager.getInstance(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UserHttpAction.ROLE_LOGIN.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.print("onResponse", "requestWithHttp-onResponse");
                        if(!TextUtils.isEmpty(response)){
                            try {
                                JSONObject jo = JSONObject.parseObject(response);
                                if(jo!=null&&!jo.isEmpty()&&jo.containsKey("status")){
                                    String status = jo.getString("status");
                                    // A status of "0" means success, and "result" then holds the
                                    // new token; any other status is ignored without a message.
                                    if("0".equals(status)){
                                        String token = jo.getString("result");
                                        // The saved account is read again here, and the new token
                                        // is stored together with that same account and password.
                                        String user_json = PreferenceUtils.getString(context, "current_user_info");
                                        if (!TextUtils.isEmpty(user_json)) {
                                            LoginBean loginBean = JSONObject.parseObject (user_json, LoginBean.class);
                                            GuideAppLike guideAppLike = (GuideAppLike) TinkerManager.getApplicationLike();
                                            CommonUtils.saveLoginInfo(context, guideAppLike, token, loginBean.getAccount(), loginBean.getPassword(), 0);
                                            CommonUtils.syncToken(context, guideAppLike.getToken());

                                            // The reload is posted through TaskHandler rather than
                                            // called here, so a fragment that has already been
                                            // collected is skipped.
                                            Message message =  handler.obtainMessage(RELOAD_MESSAGE_WHAT);
                                            message.obj = guideAppLike.getToken();
                                            message.sendToTarget();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse failure is only printed, and the page is not reloaded.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the page keeps its old token.
                LogUtils.print("onErrorResponse", "requestWithHttp-onErrorResponse: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // If no user is saved, the map stays empty and the login is posted with no
                // parameters.
                String user_json = PreferenceUtils.getString(context, "current_user_info");
                Map<String, String> parmas = new HashMap<>();
                if (!TextUtils.isEmpty(user_json)) {
                    LoginBean loginBean = JSONObject.parseObject(user_json, LoginBean.class);
                    parmas.put("username", loginBean.getAccount());
                    parmas.put("password", loginBean.getPassword());
                    parmas.put("enc", String.valueOf(false));
                    parmas.put("clientType", String.valueOf(CommonUtils.getDeviceType(context)));
                    parmas.put("ver", AndroidUtils.getVersionName(context));
                    parmas.put("androidToken", PreferenceUtils.getString(context, "push_token_id"));
                    parmas.put("loginRole", String.valueOf(PreferenceUtils.getInt(context, "current_login_role")));
                }
                return parmas;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // 10000 ms timeout with one retry and a multiplier of 1.0, so the retry waits 10000 +
        // 10000 × 1.0 = 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        requestManager.addToRequestQueue(stringRequest);
    }

    /**
     * Static, so it holds no hidden reference to the fragment; the fragment can be collected while
     * messages are still queued.
     */
    private static class TaskHandler extends Handler {

        //持有弱引用
        private WeakReference<TaskWebViewFragment> fragmentRef;

        public TaskHandler(TaskWebViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has been collected are dropped.
            if (null != fragmentRef.get()) {
                switch (msg.what) {
                    case RELOAD_MESSAGE_WHAT:
                        fragmentRef.get().reloadWebView(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
