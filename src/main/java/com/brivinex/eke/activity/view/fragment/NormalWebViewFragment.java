/*
 * Hosts a web page in the app and turns named JavaScript calls from that page into native actions:
 * opening screens, dialogs, the clipboard and the dialer, or sending events to a background
 * service. The allowed URL list comes in the fragment arguments and is given to the web view. The
 * start URL comes from the host activity's "data" extra; when a login token exists, the token is
 * appended to that URL and a login cookie is set. A bound WebviewService provides the
 * SceneEventService proxy that carries phone, refresh and share events, and a death recipient
 * rebinds it if its process dies. A token refresh posts a reload through a weak-referenced
 * handler, and the share dialog stores its product pack for the later item choice to read.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivinex.eke.activity.adapter.ShareItemAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.aidl.SceneEventService;
import com.brivinex.eke.activity.controller.BossTasksActivity;
import com.brivinex.eke.activity.controller.CustomerDetailActivity;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.MemberActivity;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.controller.SaleTasksActivity;
import com.brivinex.eke.activity.controller.ShareActivityActivity;
import com.brivinex.eke.activity.controller.goods.GoodsMultiShareEditFragment;
import com.brivinex.eke.activity.controller.tasks.BossAddOrEditTaskFragment;
import com.brivinex.eke.activity.controller.tasks.SaleTaskPictureUploadFragment;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SelectGoodsBean;
import com.brivinex.eke.activity.model.vo.ShareItemInfo;
import com.brivinex.eke.activity.model.vo.Stock;
import com.brivinex.eke.activity.model.vo.Store;
import com.brivinex.eke.activity.service.WebviewService;
import com.brivinex.eke.activity.view.widget.GoodsSkuSelectDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.fennonix.lib.manager.app.TinkerManager;
import com.fennonix.lib.manager.common.jsbridge.DefaultJsHandler;
import com.fennonix.lib.manager.common.jsbridge.JsBridgeHandler;
import com.fennonix.lib.manager.common.jsbridge.JsCallback;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.http.RequestManager;
import com.fennonix.lib.manager.mq.SceneEventMessage;
import com.fennonix.lib.manager.view.wbcontainer.WebViewFragment;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一般用途的WebView，比如显示某个网页
 */
public class NormalWebViewFragment extends WebViewFragment<GuideAppLike> {
    /**
     * Argument key under which newInstance stores the URL list and onAttach reads it back.
     */
    private static final String URL_LIST_KEY = "web_can_load_url";
    /**
     * Request code for the task editor; onActivityResult reloads the page only when this code
     * returns with RESULT_OK.
     */
    private static final int REQUEST_EDIT_TASK = 2;
    /**
     * Message code that MessageHandler routes to onReloadMessage; refreshLoginToken posts it after
     * saving a new token.
     */
    private static final int MSG_RELOAD = 3;
    private static final String TAG = NormalWebViewFragment.class.getSimpleName();
    /**
     * Becomes true once the page delivers a phone event and is never cleared; handleBack then
     * checks the page title to decide whether to close the whole activity.
     */
    private boolean phoneEventSent = false;
    /**
     * Created in onCreate, so it must exist before any updateToken call can finish, because the
     * refresh response posts its reload through it.
     */
    private NormalWebViewFragment.MessageHandler messageHandler;
    /**
     * Null until onServiceConnected runs, and null again after binderDied; the bridge handlers and
     * the share flow call send on it directly.
     */
    private SceneEventService sceneEventService;
    /**
     * Name of a page-side handler set by the setMenu call; onClick calls it when the right text
     * view is tapped, and a null or empty value makes the tap do nothing.
     */
    private String menuAction;
    /**
     * Pixel padding for the share dialog, read from a dimension resource in onCreate and used for
     * the left, right and bottom edges.
     */
    private int spaceSize;
    /**
     * Pack shown by the latest share dialog; onShareItemSelected reads it, so showShareDialog
     * assigns it before the dialog appears.
     */
    private ProductSkuListPack productPack;
    /**
     * Holds the dialog most recently built by showShareDialog; each call replaces it with a new
     * dialog.
     */
    private DialogPlus shareDialog;

    /**
     * 监听SceneEventService连接死亡的recipient
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Drops the dead proxy and binds again, so a fresh proxy and a new death link arrive
            // through onServiceConnected; the null check stops a repeated notification from
            // binding twice.
            if (null != sceneEventService) {
                // Removes this recipient from the dead binder before the reference is dropped, so
                // the old link is not kept.
                sceneEventService.asBinder().unlinkToDeath(deathRecipient, 0);
                sceneEventService = null;
                Intent intent = new Intent(context, WebviewService.class);
                getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the SceneEventService interface; from here on the bridge
            // handlers and the share flow can send scene events.
            sceneEventService = SceneEventService.SceneEventStub.asService(service);
            // 但是我们并不知道Service什么时候会销毁
            try {
                // The death link is what brings the service back, because onServiceDisconnected is
                // left empty.
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                // If linking fails, the proxy stays set, but no rebind happens when the service
                // process dies.
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Receives grid taps from the share dialog; its adapter holds only the ShareItemInfo objects
     * built in showShareDialog, which is why the cast holds.
     */
    private OnItemClickListener shareItemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
            onShareItemSelected(dialog, (ShareItemInfo) item);
        }
    };
    /**
     * Receives the confirm from the SKU dialog opened by the "my customer" share item.
     */
    private GoodsSkuSelectDialog.SkuConfirmListener goodsSizeListener = new GoodsSkuSelectDialog.SkuConfirmListener() {

        @Override
        public void onConfirm(View v, ProductSkuListPack pack) {
            // Only the send button is handled; a confirm from any other view is ignored.
            switch (v.getId()) {
                case R.id.send_goods_size_bt:
                    // When the pack has no stock, the bean keeps its default fields but is still
                    // turned into a message and sent on.
                    SelectGoodsBean bean = new SelectGoodsBean();
                    Stock stock = pack.getStock();
                    if (null != stock) {
                        bean.setProductName(stock.getProductName());
                        bean.setProductPicUrl(stock.getProductPicUrl());
                        // The message carries a price range taken from the pack's lowest and
                        // highest SKU prices, not one SKU's price.
                        bean.setPrice(pack.getMinSkuPrice());
                        bean.setMaxPrice(pack.getMaxSkuPrice());
                        bean.setStockId(stock.getId());
                    }
                    // Turns the bean into a goods message map, then opens customer selection with
                    // that map and request code 1002.
                    Map<String, Object> map = MessageBuilder
                            .goodsMessage((GuideAppLike) TinkerManager.getApplicationLike(), context,
                                    bean);
                    CommonUtils.openSelectCustomer(context, 1002, map);
                    break;
            }
        }

    };

    private void onReloadMessage(Message msg) {
        // The token in msg.obj is not read here; the cookie was already set before the message was
        // posted, so a plain reload picks it up.
        if (msg != null) {
            webView.reload();
        }
    }

    /**
     * Keeps the URL list in the fragment arguments, which the framework keeps when it recreates
     * the fragment; onAttach copies the list into urlList.
     */
    public static NormalWebViewFragment newInstance(ArrayList<String> urlStrings) {
        NormalWebViewFragment fragment = new NormalWebViewFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(URL_LIST_KEY, urlStrings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Expects the fragment to come from newInstance, so the arguments and the list under
        // URL_LIST_KEY are present.
        ArrayList<String> urlStrings = getArguments().getStringArrayList(URL_LIST_KEY);
        urlList.addAll(urlStrings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the looper of the thread calling onCreate, so reload
        // messages run on the main thread.
        messageHandler = new MessageHandler(this);
        spaceSize = context.getResources().getDimensionPixelSize(R.dimen.medium_large_space_size);
    }

    /**
     * Relies on the base class having created rootView, webView and the title views; it loads the
     * start URL, binds the service and registers every bridge handler the page can call.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        Intent intent = getActivity().getIntent();
        String url = null;
        // Without the "data" extra, url stays null and no page is loaded here unless the token
        // step produces one.
        if (intent.hasExtra("data")) {
            url = intent.getStringExtra("data");
        }
        ImageView finishImageView = ((ImageView) rootView.findViewById(R.id.finish_image_view));
        finishImageView.setOnClickListener(this);
        webView.setDefaultHandler(new DefaultJsHandler());
        finishImageView.setVisibility(View.VISIBLE);
        finishImageView.setImageResource(R.drawable.ic_close);

        GuideAppLike app = (GuideAppLike) TinkerManager.getApplicationLike();
        // The cookie and the token parameter are both added only when a token exists; otherwise
        // the start URL is used as given.
        if (!TextUtils.isEmpty(app.getToken())) {
            CommonUtils.setLoginCookie(context, app.getToken());
            url = CommonUtils.appendToken(url, app);
        }
        app.initializeImageLoader();
        rightImageView.setImageResource(R.drawable.ic_menu_black);
        rightImageView.setOnClickListener(this);
        // The allowed URL list is given to the web view before the first loadUrl call.
        webView.setCanLoadUrlList(urlList);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        // This bind is matched by the unbind in onDestroy; the proxy arrives later in
        // onServiceConnected.
        Intent serviceIntent = new Intent(context, WebviewService.class);
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // 注册JS处理器
        webView.registerHandler("gotoOrderDetail", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                LogUtils.debug(TAG, "data " + data);
                JSONObject json = JSON.parseObject(data);
                if (json.containsKey("orderId")) {
                    String orderId = json.getString("orderId");
                    if (!TextUtils.isEmpty(orderId)) {
                        Intent intent = new Intent(context,
                                OrderDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id_key",
                                orderId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        // Opens the boss task editor in edit mode, because add_or_edit is false, and waits for a
        // result; onActivityResult reloads the page when the edit returns RESULT_OK.
        webView.registerHandler("editTaskUrl", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                LogUtils.debug(TAG, "data " + data);
                JSONObject json = JSON.parseObject(data);
                if (json.containsKey("taskId")) {
                    String taskId = json.getString("taskId");

                    if (!TextUtils.isEmpty(taskId)) {
                        Intent intent = new Intent(context,
                                BossTasksActivity.class);
                        intent.putExtra("name", BossAddOrEditTaskFragment.class.getSimpleName());
                        intent.putExtra("add_or_edit", false);
                        intent.putExtra("task_id", taskId);
                        startActivityForResult(intent, REQUEST_EDIT_TASK);
                    }
                }
            }
        });

        // A non-empty taskId only closes the host activity; the id is not otherwise used.
        webView.registerHandler("deleteTaskUrl", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                LogUtils.debug(TAG, "data " + data);
                JSONObject json = JSON.parseObject(data);
                if (json.containsKey("taskId")) {
                    String taskId = json.getString("taskId");

                    if (!TextUtils.isEmpty(taskId)) {
                        getActivity().finish();
                    }
                }
            }
        });

        // Appends callbackUrl to a fixed base address. With uploadPic true, it opens the picture
        // upload screen with the salesTaskId and the full URL, then closes this activity;
        // otherwise it loads that URL in place when callbackUrl is not empty.
        webView.registerHandler("submitTaskUrl", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                LogUtils.debug(TAG, "data " + data);
                JSONObject json = JSON.parseObject(data);
                if (json.containsKey("taskId")) {
                    String taskId = json.getString("taskId");

                    if (!TextUtils.isEmpty(taskId)) {
                        boolean uploadPic = json.getBoolean("uploadPic");
                        String callbackUrl = json.getString("callbackUrl");
                        String salesTaskId = json.getString("salesTaskId");
                        StringBuilder builder = new StringBuilder("https://shop.example");
                        builder.append(callbackUrl);
                        if (uploadPic) {
                            Intent intent = new Intent(context, SaleTasksActivity.class);
                            intent.putExtra("task_id", salesTaskId);
                            intent.putExtra("web_url", builder.toString());
                            intent.putExtra("name", SaleTaskPictureUploadFragment.class.getSimpleName());
                            context.startActivity(intent);
                            getActivity().finish();
                        } else {
                            if (!TextUtils.isEmpty(callbackUrl)) {
                                webView.loadUrl(builder.toString());
                            }
                        }
                    }
                }
            }
        });

        // Closes the host activity whatever data the page sends.
        webView.registerHandler("doOtherTaskUrl", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                LogUtils.debug(TAG, "data " + data);
                getActivity().finish();
            }
        });

        // Shows the subtitle with the given title, or hides it when the JSON has no title key.
        webView.registerHandler("setTitleAction", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                LogUtils.debug(TAG, "data " + data);
                JSONObject json = JSON.parseObject(data);
                if (json.containsKey("title")) {
                    String title = json.getString("title");
                    subTitleTextView.setText(title);
                    subTitleTextView.setVisibility(View.VISIBLE);

                } else {
                    subTitleTextView.setVisibility(View.GONE);
                }
            }
        });

        // With a text key, shows the right text view and stores the optional action for onClick;
        // without an action, menuAction is cleared so a tap does nothing; without text, the view
        // is hidden.
        webView.registerHandler("setMenu", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                LogUtils.debug(TAG, "data " + data);
                JSONObject json = JSON.parseObject(data);
                if (json.containsKey("text")) {
                    String menuText = json.getString("text");
                    if (json.containsKey("action")) {
                        menuAction = json.getString("action");
                        // The click listener is only attached when an action arrives; once
                        // attached it stays, and onClick relies on the emptiness check of
                        // menuAction.
                        rightTextView.setOnClickListener(NormalWebViewFragment.this);
                    } else {
                        menuAction = null;
                    }
                    rightTextView.setText(menuText);
                    rightTextView.setVisibility(View.VISIBLE);
                } else {
                    rightTextView.setVisibility(View.GONE);
                }
            }
        });

        // Ignores the page's data and starts a fresh login request; the page reloads only when
        // that request succeeds.
        webView.registerHandler("updateToken", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                refreshLoginToken();
            }
        });

        // Expects JSON with a phone key; the phone is sent to the service under "data" with event
        // type 1054.
        webView.registerHandler("deliverPhoneEv", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                JSONObject json = JSON.parseObject(data);
                if (json.containsKey("phone")) {
                    String phone = json.getString("phone");
                    // The flag is set before sending, so handleBack switches behaviour even if the
                    // send then fails.
                    phoneEventSent = true;
                    // 通过SceneEventService发送电话事件
                    try {
                        SceneEventMessage message = SceneEventMessage.obtain();
                        message.eventType = 1054;
                        Bundle b = new Bundle();
                        b.putString("data", phone);
                        message.setData(b);
                        sceneEventService.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Opens the share activity screen; the page's data is not read.
        webView.registerHandler("hrefToShareActivity", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                Intent intent = new Intent(context, ShareActivityActivity.class);
                NormalWebViewFragment.this.startActivity(intent);
            }
        });

        // Opens the member screen; the page's data is not read.
        webView.registerHandler("hrefToConnectCutomer", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                Intent intent = new Intent(context, MemberActivity.class);
                NormalWebViewFragment.this.startActivity(intent);
            }
        });

        // The data is JSON whose productInfo field is itself a JSON string of the pack, so it is
        // parsed twice; empty data is ignored, and showShareDialog skips a null pack.
        webView.registerHandler("shareProducts", new JsBridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject obj = JSONObject.parseObject(data);
                    String productInfo = obj.getString("productInfo");
                    ProductSkuListPack pack = JSONObject.parseObject(productInfo, ProductSkuListPack.class);
                    showShareDialog(pack);
                }
            }
        });

        // Closes the host activity without setting a result.
        webView.registerHandler("returnToHomePage", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                getActivity().finish();
            }
        });

        // Copies the raw data string as sent by the page, without parsing it as JSON.
        webView.registerHandler("copyMessageText", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                CommonUtils.copyToClipboard(context, data);
            }
        });

        // Returns RESULT_OK to whoever started the host activity, then closes it; linkToAccount
        // and linkToBankCard below do the same.
        webView.registerHandler("appLogin", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        // Refuses with a toast when the SIM is not ready. Otherwise ACTION_DIAL opens the dialer
        // with the number filled in, without placing the call; for example, phone "12345" becomes
        // the URI "tel:12345".
        webView.registerHandler("phoneToCustomer", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {

                LogUtils.debug(TAG, "data " + data);
                boolean isSimReady = AndroidUtils.isSimReady(context);
                if (!isSimReady) {
                    ToastUtils.showToast(context, R.string.forbid_dial_hint);
                } else {
                    JSONObject json = JSON.parseObject(data);
                    if (json.containsKey("phone")) {
                        String customerphone = json.getString("phone");
                        if (!TextUtils.isEmpty(customerphone)) {
                            Uri uri = Uri.parse("tel:" + customerphone);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        }

                    }
                }
            }
        });

        // Sends event type 1056 with no payload; the page's data is not used.
        webView.registerHandler("dataRefresh", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    SceneEventMessage message = SceneEventMessage.obtain();
                    message.eventType = 1056;
                    sceneEventService.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // Reads customerId as a long and passes it as a long extra, so the receiving screen must
        // read it as a long.
        webView.registerHandler("deliverCustomerId", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                LogUtils.debug(TAG, "data " + data);
                JSONObject json = JSON.parseObject(data);
                if (json.containsKey("customerId")) {
                    long customerId = json.getLong("customerId");
                    Intent intent = new Intent(context, CustomerDetailActivity.class);
                    intent.putExtra("customer_id", customerId);
                    startActivity(intent);
                }
            }
        });

        webView.registerHandler("linkToAccount", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        webView.registerHandler("linkToBankCard", new JsBridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    /**
     * Undoes the bind made in initListeners; serviceConnection is set when the field is created
     * and is never reassigned in this class.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != serviceConnection) {
            getActivity().unbindService(serviceConnection);
        }
    }

    /**
     * Only the task editor's result is handled; it reloads the page so it shows the edited task.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_TASK:
                if (resultCode == Activity.RESULT_OK) {
                    webView.reload();
                }
                break;
        }
    }

    /**
     * The base class handles the other views; a tap on the right text view calls the page handler
     * named by menuAction with the fixed payload "test" and only logs the reply.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_text_view:
                if (!TextUtils.isEmpty(menuAction)) {
                    webView.callHandler(menuAction, "test", new JsCallback() {
                        @Override
                        public void onResult(String s) {
                            LogUtils.debug(TAG, "popUpMenu: " + s);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Runs for each title the page reports and shows the right text view only for three specific
     * titles; this can override the visibility that setMenu set earlier.
     */
    @Override
    protected void onTitleReceived(WebView view, String title) {
        super.onTitleReceived(view, title);
        if ("商品数据".equals(title) || "门店数据".equals(title) || "服务顾问数据".equals(title)) {
            rightTextView.setVisibility(View.VISIBLE);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Logs in again by POST with the saved account and role. On status "0", it saves the returned
     * token, resets the cookie and posts MSG_RELOAD. Every failure is only logged or ignored.
     */
    private void refreshLoginToken() {
        RequestManager requestManager = RequestManager.getInstance(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UserHttpAction.ROLE_LOGIN.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.info("onResponse", "requestWithHttp-onResponse");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = JSONObject.parseObject(response);
                        if (responseJson != null && !responseJson.isEmpty()) {
                            if (responseJson.containsKey("status") &&
                                    "0".equals(responseJson.getString("status"))) {
                                String loginToken = responseJson.getString("result");
                                // The saved credentials are read again here; if they are gone, the
                                // new token is thrown away and no reload is posted.
                                String currentLoginInfo = PreferenceUtils.getStringPref(context, "current_user_info");
                                if (!TextUtils.isEmpty(currentLoginInfo)) {
                                    LoginBean bean = JSONObject.parseObject(currentLoginInfo, LoginBean.class);
                                    GuideAppLike app = (GuideAppLike) TinkerManager.getApplicationLike();
                                    CommonUtils.saveLoginInfo(context, app, loginToken, bean.getAccount(), bean.getPassword(), 0);
                                    CommonUtils.setLoginCookie(context, app.getToken());
                                    // The reload goes through MessageHandler, which skips it if
                                    // the fragment has been collected by then.
                                    Message msg = messageHandler.obtainMessage(MSG_RELOAD);
                                    msg.obj = app.getToken();
                                    msg.sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info("onErrorResponse", "requestWithHttp-onErrorResponse: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The parameters are built when the request is sent; with no saved login info the
                // POST body is empty, and the server's reply decides what happens next.
                String currentLoginInfo = PreferenceUtils.getStringPref(context, "current_user_info");
                Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(currentLoginInfo)) {
                    LoginBean bean = JSONObject.parseObject(currentLoginInfo, LoginBean.class);
                    params.put("username", bean.getAccount());
                    params.put("password", bean.getPassword());
                    // enc is always sent as the string "false", and loginRole is sent as the saved
                    // role int turned into text.
                    params.put("enc", String.valueOf(false));
                    params.put("clientType", String.valueOf(CommonUtils.getDeviceType(context)));
                    params.put("ver", AndroidUtils.getVersionName(context));
                    params.put("androidToken", PreferenceUtils.getStringPref(context, "push_token_id"));
                    params.put("loginRole", String.valueOf(
                            PreferenceUtils.getIntPref(context, "current_login_role")));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // 10000 ms timeout, one retry, backoff multiplier 1.0. In Volley the retry's timeout grows
        // by itself times the multiplier, so the second attempt gets 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0F));
        requestManager.addToRequestQueue(stringRequest);
    }

    @Override
    public void handleBack() {
        // Once a phone event has been sent, the page title decides what back does; before that,
        // back always hides the right text and defers to the base class.
        if (phoneEventSent && titleTextView != null) {
            if (titleTextView.getText().toString().equals("会员卡信息")) {
                // Pops every back-stack entry up to and including the one named after this class,
                // then closes the activity.
                getActivity().getSupportFragmentManager().popBackStackImmediate(
                        NormalWebViewFragment.this.getClass().getSimpleName(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getActivity().finish();
            } else {
                // Hides the right text so a menu from the current page does not stay visible on
                // the previous one.
                rightTextView.setVisibility(View.GONE);
                super.handleBack();
            }
        } else {
            rightTextView.setVisibility(View.GONE);
            super.handleBack();
        }

    }

    /**
     * Builds seven share targets in a fixed order and shows them in a grid dialog with a header
     * and a cancel footer; a null pack shows nothing and leaves productPack unchanged.
     */
    public void showShareDialog(final ProductSkuListPack pack) {
        if (null != pack) {
            // Stored before the dialog opens because the item listener reads productPack, not the
            // argument.
            productPack = pack;
            List<ShareItemInfo> list = new ArrayList<>(8);

            ShareItemInfo info = new ShareItemInfo();
            info.imgResId = R.drawable.ic_wx_hy;
            info.titleResId = R.string.weixin_friends;
            list.add(info);

            info = new ShareItemInfo();
            info.imgResId = R.drawable.ic_wx_pyq;
            info.titleResId = R.string.friends_circle;
            list.add(info);

            info = new ShareItemInfo();
            info.imgResId = R.drawable.qq;
            info.titleResId = R.string.qq_friends;
            list.add(info);

            info = new ShareItemInfo();
            info.imgResId = R.drawable.ic_qq_kj;
            info.titleResId = R.string.qq_space;
            list.add(info);


            info = new ShareItemInfo();
            info.imgResId = R.drawable.ic_my_kh;
            info.titleResId = R.string.my_customer;
            list.add(info);

            info = new ShareItemInfo();
            info.imgResId = R.drawable.share_link;
            info.titleResId = R.string.copy_link;
            list.add(info);

            info = new ShareItemInfo();
            info.imgResId = R.drawable.share_wwk;
            info.titleResId = R.string.company_wechat;
            list.add(info);

            ShareItemAdapter adapter = new ShareItemAdapter(context, true, list);

            // Four columns, so the seven items fill one row of four and a second row of three.
            GridHolder holder = new GridHolder(4);

            OnClickListener listener = null;
            DialogPlus vh = null;
            View foot_v = null;

            DialogPlusBuilder builder = DialogPlus.newDialog(context)
                    .setHeader(R.layout.goodslist_social_share_header)
                    .setContentHolder(holder)
                    .setPadding(spaceSize, 0, spaceSize, spaceSize)
                    .setOnItemClickListener(shareItemListener).setAdapter(adapter)
                    .setExpanded(false).setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            foot_v = inflater.inflate(R.layout.button_footer, null);
            // Only the cancel button dismisses the dialog; other footer clicks are ignored.
            listener = new OnClickListener() {

                @Override
                public void onClick(DialogPlus dialog, View footerView) {
                    switch (footerView.getId()) {
                        case R.id.cancel_bt:
                            dialog.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            };
            builder.setOnClickListener(listener);
            builder.setFooter(foot_v);
            vh = builder.create();
            shareDialog = vh;
            shareDialog.show();
        }
    }

    private void onShareItemSelected(DialogPlus dialog, ShareItemInfo shareinfo) {
        String imageUrl = null;
        // Without a sales bean, nothing happens and the dialog stays open.
        SalesBean bean = CommonUtils.getSalesBean(context);
        if (bean != null) {
            Store store = bean.getStore();
            Stock stock = productPack.getStock();
            // Without stock there is no id to build a link from, so the dialog just closes.
            if (null == stock) {
                dialog.dismiss();
                return;
            }
            // The link carries the stock id and the sales id; the QQ items below append both again
            // under other parameter names.
            String url = String.format("https://shop.example/mall/getStockInfoForCustomer.htm?stockId=%s&salesId=%s",
                    stock.getId(), bean.getSales().getId());
            // Items are told apart by their title resource id, set in showShareDialog.
            switch (shareinfo.titleResId) {
                case R.string.my_customer:
                    // The "my customer" item opens the SKU picker; its confirm goes to
                    // goodsSizeListener, which sends the product to a chosen customer.
                    GoodsSkuSelectDialog d = new GoodsSkuSelectDialog(context,
                            R.style.pop_window_dialog, productPack,
                            ((GuideAppLike) TinkerManager.getApplicationLike()).getDaoSession());
                    d.setListener(goodsSizeListener);
                    d.showSelection(3, true);
                    break;
                case R.string.weixin_friends:
                case R.string.friends_circle:
                case R.string.qq_space:
                case R.string.qq_friends:
                    if (null != productPack.getStock()
                            && !TextUtils.isEmpty(productPack.getStock().getProductPicUrl())) {
                        // Uses the first of the comma-separated picture URLs; for example,
                        // "a.jpg,b.jpg" gives "a.jpg". The store logo is used when there is no
                        // picture.
                        imageUrl = productPack.getStock().getProductPicUrl().split(",")[0];
                    }
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = store.getLogo();
                    }
                    // QQ参数
                    if (shareinfo.titleResId == R.string.qq_space
                            || shareinfo.titleResId == R.string.qq_friends) {
                        url += "&stock=" + stock.getId();
                        url += "&owner=" + bean.getSales().getId();
                    }
                    try {
                        SceneEventMessage message = SceneEventMessage.obtain();
                        // msgId carries the title resource id, so the service receives the chosen
                        // target along with the link, the reduced image URL, the store name and
                        // the product name.
                        message.eventType = 1055;
                        message.msgId = shareinfo.titleResId;
                        Bundle b = new Bundle();
                        b.putString("url", url);
                        b.putString("imageUrl", CommonUtils.toSmallImageUrl(imageUrl));
                        b.putString("title", store.getName());
                        b.putString("content", stock.getProductName());
                        message.setData(b);
                        sceneEventService.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    break;
                case R.string.copy_link:
                    // 复制分享链接
                    CommonUtils.copyToClipboard(context, url);
                    break;
                case R.string.multi_share:
                    Intent intent = new Intent(context, GoodsActivity.class);
                    intent.putExtra("name", GoodsMultiShareEditFragment.class.getSimpleName());
                    intent.putExtra("data", productPack);
                    startActivity(intent);
                    break;
                // Work WeChat sharing goes straight through ShareHelper instead of the scene event
                // service, using the same image fallback as the other targets.
                case R.string.company_wechat:
                    if (null != productPack.getStock()
                            && !TextUtils.isEmpty(productPack.getStock().getProductPicUrl())) {
                        imageUrl = productPack.getStock().getProductPicUrl().split(",")[0];
                    }
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = store.getLogo();
                    }
                    ShareHelper
                            .shareWorkWeChatLink(url, CommonUtils.toSmallImageUrl(imageUrl),
                                    store.getName(), stock.getProductName(), context.getPackageName(),
                                    String.valueOf(context.getApplicationInfo().labelRes),
                                    context);
                    break;
            }
            // Dismisses after any handled or unrecognised item, except when the method returned
            // early above.
            dialog.dismiss();
        }
    }

    /**
     * 由于Handler的内存泄露，此处使用静态内部类
     */
    private static class MessageHandler extends Handler {

        /**
         * Only a weak reference is kept, so a queued reload does not keep a destroyed fragment in
         * memory.
         */
        private WeakReference<NormalWebViewFragment> fragmentRef;

        public MessageHandler(NormalWebViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has been collected are dropped; only
            // MSG_RELOAD is acted on.
            if (fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_RELOAD:
                        fragmentRef.get().onReloadMessage(msg);
                        break;
                }
            }
        }
    }
}
