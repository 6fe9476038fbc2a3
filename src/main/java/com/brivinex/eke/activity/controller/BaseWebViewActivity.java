/*
 * Hosts a web page for subclasses and bridges it to native code. findViews binds the views and
 * configures the WebView, then initListener calls initLogic, where subclasses load their URL.
 * Navigation, page-start and page-finish events go from ActivityWebViewClient to the abstract
 * hooks, while ActivityWebChromeClient drives the progress bar and title. A JavaScript prompt()
 * whose message is JSON is parsed into a HybridInterface and posted to MessageHandler, which
 * handles token refresh, closing and dialing itself and passes every other name to
 * handleHybridInterface. The helper classes hold the activity only through weak references and do
 * nothing once it has been collected.
 */
package com.brivinex.eke.activity.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.HybridInterface;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.view.widget.CustomWebView;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.app.TinkerManager;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.http.RequestManager;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply URL routing, the script bridge object, hybrid handling and the page hooks, and
 * their layout must contain the root_layout, progressBar and web_view ids looked up in findViews.
 */
public abstract class BaseWebViewActivity<T extends FennonixApp> extends BaseTitleActivity<T> {


    protected CustomWebView webView;
    protected RelativeLayout rootLayout;
    protected ProgressBar progressBar;
    /**
     * Created in findViews on the thread that runs it, so prompt messages posted from the chrome
     * client are handled later on that thread's looper, after the prompt has already returned to
     * the page.
     */
    protected MessageHandler messageHandler;

    /**
     * The only what value MessageHandler handles itself; any other what is passed on to
     * handleHybridMessage.
     */
    public static final int MSG_ON_JS_PROMPT = 0x0100;// 自定义的固定HybridInterface消息

    @Override
    protected void findViews() {
        super.findViews();

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // Must exist before initWebView attaches the chrome client, because onJsPrompt
        // dereferences it without a null check.
        messageHandler = new MessageHandler(BaseWebViewActivity.this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Assigned before initWebView, which dereferences webView without checking it.
        webView = (CustomWebView) findViewById(R.id.web_view);
        initWebView();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Removing every child of the root layout detaches the WebView before it is cleared
            // and destroyed.
            rootLayout.removeAllViews();
            webView.setFocusable(true);
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }
        super.onDestroy();

    }

    /**
     * 初始化web
     */
    @SuppressLint("JavascriptInterface")
    protected void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // js支持
        webSettings.setLoadsImagesAutomatically(true);// 自动加载图片
        webSettings.setUseWideViewPort(true);// 自适应屏幕
        webSettings.setLoadWithOverviewMode(true); // 缩小内容以适应屏幕
        webSettings.setSaveFormData(true); // 保存表单数据
        webSettings.setSavePassword(true); // 保存密码
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 默认缩放级别
        webSettings.setSupportZoom(true); // 支持缩放
        CookieManager.getInstance().setAcceptCookie(true);
        // Plugin state is only set above API 8, and mixed-content mode below only from API 21,
        // where that setting exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND); // 插件按需启用
        }
        // The marker is appended to the default user agent with no separator.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "fennonix_wv");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 混合内容兼容模式
        }
        webSettings.setSupportMultipleWindows(true);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The cast assumes the application-like object is a GuideAppLike and throws
        // ClassCastException otherwise.
        GuideAppLike guideAppLike = (GuideAppLike) TinkerManager.getApplicationLike();
        // Runs before initLogic loads any page, and only when a login bean is present.
        if (guideAppLike.getLoginBean() != null) {
            CommonUtils.setLoginCookie(mContext, guideAppLike.getLoginBean().getToken());
        }
        // Page scripts reach the object returned by createJsInterface under the global name
        // easy_javascript_interface.
        webView.addJavascriptInterface(createJsInterface(), "easy_javascript_interface");
        webView.setWebViewClient(new ActivityWebViewClient(this));
        webView.setWebChromeClient(new ActivityWebChromeClient(this));

    }


    /**
     * 更新标题
     */
    protected void updateTitle(WebView webView, String title) {
        // Subclasses returning false keep their own title, and page titles are then ignored.
        if (isTitleEnabled()) {
            titleTextView.setText(title);
        }
    }

    private void updateProgress(int newProgress) {
        // Example: 40 shows the bar and sets it to 40; 100 sets it full and hides it 500 ms later,
        // so the full bar stays on screen briefly.
        if (newProgress != 100) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideProgressBar();
                }
            }, 500);
        }
    }

    /**
     * 页面载入完成之后，隐藏进度条
     */
    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }


    @Override
    protected void initListener() {
        // initListener is used only to start the page logic, so initLogic runs after findViews has
        // configured the WebView.
        initLogic();
    }

    /**
     * 页面逻辑（加载地址等），在视图和数据初始化之后调用
     */
    protected void initLogic() {
    }

    /**
     * 设置加载地址，继承类中设置URL地址
     */
    protected void loadUrl(String url) {
        // Must not be called before findViews, since webView is null until then.
        webView.loadUrl(url);
    }

    /**
     * 执行js，安卓4.4及以上使用evaluateJavascript，否则使用loadUrl
     */
    @JavascriptInterface
    protected void evaluateJavascript(String jsString) {
        // From API 19 the script runs through evaluateJavascript and its result is discarded.
        // Older versions run it through loadUrl, so callers must include the javascript: prefix,
        // as pushTokenToPage does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsString, null);
        } else {
            webView.loadUrl(jsString);
        }
    }

    /**
     * 处理url路由消息，返回空则拦截加载
     */
    protected abstract String processUrl(WebView webView, String url);

    /**
     * js->native
     * jsBridge自定义回调
     */
    protected abstract Object createJsInterface();

    /**
     * 接受其他Hybrid消息
     */
    protected abstract void handleHybridMessage(Message msg);

    /**
     * 页面开始加载时处理事件
     */
    protected abstract void handlePageStarted(WebView webView, String url, Bitmap favicon);

    /**
     * 调用Hybrid方法
     */
    protected abstract void handleHybridInterface(final HybridInterface hybridInterface);

    /**
     * 是否需要自定义标题
     */
    protected abstract boolean isTitleEnabled();


    /**
     * 页面加载完成后处理事件
     */
    protected abstract void handlePageFinished(WebView webView, String url);

    protected static class ActivityWebViewClient extends WebViewClient {

        /**
         * A weak reference, so this client does not by itself keep the activity reachable after it
         * finishes.
         */
        protected WeakReference<BaseWebViewActivity> activityRef;

        public ActivityWebViewClient(BaseWebViewActivity activity) {
            activityRef = new WeakReference<BaseWebViewActivity>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BaseWebViewActivity activity = activityRef.get();
            if (activity != null) {
                // An empty or null result from processUrl cancels the navigation by returning
                // true. Any other result only means the load is not blocked: super returns false,
                // and the WebView then goes on to the URL it was originally navigating to.
                url = activity.processUrl(view, url);
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url,
                                  Bitmap favicon) {
            BaseWebViewActivity activity = activityRef.get();
            if (activity != null) {
                // The subclass hook runs before the default handling.
                activity.handlePageStarted(webView, url, favicon);
            }
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            BaseWebViewActivity activity = activityRef.get();
            if (activity != null) {
                // The subclass hook runs before the default handling.
                activity.handlePageFinished(webView, url);
            }
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // SSL证书错误时取消加载
            handler.cancel();
        }
    }

    /**
     * @说明:处理html中js回调操作
     */
    private static class ActivityWebChromeClient extends WebChromeClient {

        private WeakReference<BaseWebViewActivity> activityRef;

        public ActivityWebChromeClient(BaseWebViewActivity activity) {
            activityRef = new WeakReference<BaseWebViewActivity>(activity);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }

        /**
         * With multiple windows enabled in initWebView, window.open requests arrive here, and the
         * default implementation returns false, so no new window is created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }


        @Override
        // 查看网页进度
        public void onProgressChanged(WebView webView, int progress) {
            BaseWebViewActivity activity = activityRef.get();
            if (activity != null) {
                // Every progress value goes to updateProgress, which shows, fills and hides the
                // bar.
                activity.updateProgress(progress);
            }
            super.onProgressChanged(webView, progress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            BaseWebViewActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateTitle(webView, title);
            }
            super.onReceivedTitle(webView, title);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        /**
         * @说明:JavaScript prompt对话框中回调处理事件，兼容大多数Hybrid回调接口
         */
        @Override
        public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsResult) {
            // s1 is the prompt message text. Example: prompt('{"name":"returnSales"}') is parsed
            // and posted, and the handler then finishes the activity. Text that is not valid JSON
            // throws, is printed and is dropped.
            BaseWebViewActivity activity = activityRef.get();
            if (!TextUtils.isEmpty(s1) && activity != null) {
                try {
                    HybridInterface hi = JSONObject.parseObject(s1, HybridInterface.class);
                    Message msg = activity.messageHandler.obtainMessage(MSG_ON_JS_PROMPT);
                    msg.obj = hi;
                    activity.messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The prompt is always confirmed with an empty string and reported as handled, so no
            // dialog appears and the page's prompt() returns "" right away, whatever the message.
            jsResult.confirm("");
            return true;

        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            return super.onJsConfirm(webView, url, message, result);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            return super.onJsAlert(webView, url, message, result);
        }
    }

    protected static class MessageHandler extends Handler {

        /**
         * Holds the activity weakly, so messages delivered after it has been collected are
         * ignored.
         */
        private WeakReference<BaseWebViewActivity> activityRef;

        public MessageHandler(BaseWebViewActivity activity) {
            activityRef = new WeakReference<BaseWebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseWebViewActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_ON_JS_PROMPT:
                        HybridInterface hybridInterface = (HybridInterface) msg.obj;
                        if (hybridInterface != null) {
                            try {
                                String pageName = hybridInterface.getName();
                                // 刷新token
                                if ("updateToken".endsWith(pageName)) {
                                    activity.refreshToken();
                                }
                                // 关闭当前页面
                                else if ("returnSales".endsWith(pageName)) {
                                    activity.finish();
                                }
                                // 拨打电话
                                else if ("callNumber".endsWith(pageName)) {
                                    // The param is itself a JSON string. Example:
                                    // {"number":"12345"} opens the dialer prefilled with
                                    // tel:12345; ACTION_DIAL only fills in the number and places
                                    // no call. A param that does not parse throws and the call is
                                    // dropped.
                                    String phoneNo = JSONObject.parseObject(hybridInterface.getParam()).getString("number");
                                    if (phoneNo != null) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                Uri.parse("tel:" + phoneNo));
                                        // A new-task flag is set on the dial intent before it is
                                        // started.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                    }
                                } else {
                                    // Every name not matched above goes to the subclass, inside
                                    // the same try, so its exceptions are printed and swallowed.
                                    activity.handleHybridInterface(hybridInterface);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    default:
                        // Other what values, such as messages a subclass sends through
                        // messageHandler, are passed on unchanged.
                        activity.handleHybridMessage(msg);
                        break;
                }
            }
        }
    }


    /**
     * 刷新自己的token，同时传递给H5
     */
    private void refreshToken() {
        RequestManager queue = RequestManager.getInstance(this.mContext);
        // Re-sends the stored login as a POST to the ROLE_LOGIN URL. getParams builds the form
        // body, and the listener saves the new login and pushes the token into the page.
        String request = UserHttpAction.ROLE_LOGIN.getUrl();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, request,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.log("onResponse", "requestWithHttp-onResponse: " + response);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject object = JSONObject.parseObject(response);
                                if (object != null && !object.isEmpty()) {
                                    // Only a status equal to the string "0" counts as success. Any
                                    // other status, or a missing status, is silently ignored.
                                    if (object.containsKey("status")
                                            && "0".equals(object
                                            .getString("status"))) {
                                        String loginResult = object
                                                .getString("result");
                                        // The stored user is read again when the response arrives,
                                        // so if it was cleared in the meantime nothing is saved or
                                        // pushed.
                                        String userStr = PreferenceUtils.getString(mContext, "current_user_info");
                                        if (!TextUtils.isEmpty(userStr)) {
                                            LoginBean mBean = JSONObject.parseObject(userStr, LoginBean.class);
                                            CommonUtils.saveLoginInfo(mContext, (GuideAppLike) mApp, loginResult
                                                    , mBean.getAccount(), mBean.getPassword(), 0);
                                            // The token is read from the application after
                                            // saveLoginInfo, so the page receives the value just
                                            // saved rather than the raw result string.
                                            pushTokenToPage(((GuideAppLike) mApp).getToken());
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
                // Failures are only logged, and the page is not told that the refresh failed.
                LogUtils.log("onErrorResponse", "requestWithHttp-onErrorResponse: "
                        + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {

                // With no stored user the map stays empty and the request is still sent without
                // credentials.
                String userStr = PreferenceUtils.getString(mContext, "current_user_info");
                Map<String, String> map = new HashMap<>();
                if (!TextUtils.isEmpty(userStr)) {
                    LoginBean mBean = JSONObject.parseObject(userStr, LoginBean.class);
                    map.put("username", mBean.getAccount());
                    map.put("password", mBean.getPassword());
                    // String.valueOf(false) sends the literal text false.
                    map.put("enc", String.valueOf(false));
                    map.put("clientType", String.valueOf(CommonUtils.getDeviceType(mContext)));
                    map.put("ver", AndroidUtils.getVersionName(mContext));
                    map.put("androidToken", PreferenceUtils.getString(mContext, "push_token_id"));
                    map.put("loginRole", String.valueOf(PreferenceUtils.getInt(mContext, "current_login_role")));
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // 超时时间10s，重试1次
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, 1, 1.0f));
        queue.addToRequestQueue(stringRequest);
    }

    /**
     * push token to H5 page
     */
    private void pushTokenToPage(String token) {
        // The token is placed between single quotes in a call to a global updateToken function
        // that the page must define. The javascript: prefix is needed for the loadUrl path, and
        // from API 19 it is simply part of the evaluated script, where JavaScript reads it as a
        // statement label.
        evaluateJavascript("javascript:" + "updateToken('" + token + "');");
    }
}
