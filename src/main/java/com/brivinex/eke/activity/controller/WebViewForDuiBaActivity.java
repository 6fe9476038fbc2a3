/*
 * Hosts a web page in a WebView and turns special navigation URLs into actions on a chain of
 * instances of this same activity. Each instance pushes itself onto a shared static stack in
 * initData, so the stack mirrors the pages opened through "dbnewopen" links. The back,
 * back-to-root and refresh keywords pop entries from that stack or set flags on them. The page
 * also calls in through the "duiba_app" JavaScript bridge and through /client/dblogin and
 * /client/dbshare links, and those calls are forwarded to the static creditsListener. Flags set on
 * one instance by another (needsReload, needsRefresh) are acted on in that instance's onResume.
 */
package com.brivinex.eke.activity.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.fennonix.lib.manager.app.TinkerManager;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.cyvemex.activity.R;

import java.util.Stack;

/**
 * 兑吧页面的webview容器
 */
public class WebViewForDuiBaActivity extends BaseTitleActivity<GuideAppLike> {

    public static final String VERSION = "1.0.7";
    /**
     * Static, so one listener serves every instance on the stack. When it is null, the login,
     * share, copy and refresh callbacks are skipped, although copyCode still copies the text to
     * the clipboard.
     */
    public static CreditsListener creditsListener;

    /**
     * Set on the root instance by a "dbbackrootrefresh" link. On resume, the root then reloads the
     * URL from its own launch intent.
     */
    protected Boolean needsReload = false;
    /**
     * Set by setAllActivityDelayRefresh. On resume, the instance reloads its current page.
     */
    protected Boolean needsRefresh = false;
    /**
     * Serves both as the request code for child pages and as the result code a child sends for
     * "dbbackrefresh", which is why onActivityResult tests for 100.
     */
    private int requestCode = 100;
    protected WebView webView;
    private ProgressBar progressBar;
    protected String url;

    /**
     * Built once from the first WebView's default agent and then reused by every later instance.
     */
    private static String userAgent;
    protected String shareTitle;
    protected String shareContent;
    protected String shareUrl;
    protected String shareImage;

    /**
     * Shared by all instances. Index 0 is the root page and the top is the newest page. Entries
     * are removed only in finishActivity and finishUpActivity.
     */
    private static Stack<WebViewForDuiBaActivity> activityStack;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        // A missing extra aborts start-up, because handleUrl calls this.url.equals on every
        // navigation.
        url = getIntent().getStringExtra("web_url");
        if (url == null) {
            throw new RuntimeException("url can't be blank");
        }

        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.push(this);
    }

    @Override
    protected void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void initListener() {
        rightTextView.setOnClickListener(this);
        initLogic();
    }

    protected void initLogic() {
        configureWebView();// 配置webview
        //添加webview和后台的交互协议
        webView.addJavascriptInterface(new Object() {
            //登录
            @JavascriptInterface
            public void login() {
                if (creditsListener != null)
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            creditsListener.onLogin(webView, webView.getUrl());
                        }
                    });
            }

            //复制到剪贴板
            @JavascriptInterface
            public void copyCode(final String string) {
                // The clipboard copy and its tip run directly on the bridge thread, whether or not
                // a listener exists.
                CommonUtils.copyToClipboardWithTip(mContext, string, R.string.already_copy);
                if (creditsListener != null)
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            creditsListener.onCopyCode(webView, string);
                        }
                    });
            }

            //标记需要本地刷新
            @JavascriptInterface
            public void localRefresh(final String param) {
                // The flag is stored in preferences for other screens to read; nothing in this
                // class reads it.
                PreferenceUtils.putBoolean(mContext, "need_local_refresh", true);
                if (creditsListener != null)
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            creditsListener.onLocalRefresh(webView, param);
                        }
                    });
            }

        }, "duiba_app");

        if (userAgent == null) {
            userAgent = webView.getSettings().getUserAgentString() + " Duiba/" + WebViewForDuiBaActivity.VERSION;
        }
        webView.getSettings().setUserAgentString(userAgent);

        final GuideAppLike guideAppLike = (GuideAppLike) TinkerManager.getApplicationLike();

        // Runs before loadUrl, so the token cookie is present on the first request.
        CommonUtils.setLoginCookie(mContext, guideAppLike.getLoginBean().getToken());

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                updateTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. handleUrl loads
                // the URL explicitly in the cases that should continue inside this page.
                return handleUrl(view, url);
            }

        });

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view://回退
                exitWithResult();
                break;
            default:
                // The right-hand title button only becomes visible after a /client/dbshare link
                // has filled the four share fields.
                if (v == rightTextView && creditsListener != null) {
                    creditsListener.onShare(webView, shareTitle, shareContent, shareUrl, shareImage);
                }
                break;
        }
    }

    /**
     * 点击按钮,finish()
     */
    protected void exitWithResult() {
        // Result code 99 with an empty intent. The parent's onActivityResult only acts on 100, so
        // a normal back exit leaves the parent page unchanged.
        setResult(99, new Intent());
        // Goes through finishActivity rather than finish() so this instance is also removed from
        // the shared stack.
        finishActivity(this);
    }

    /**
     * 配置cookie和webview的其他属性
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView() {
        WebSettings webSettings = webView.getSettings();// 获取当前的webview设置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);//设置webview适应所载内容
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setSupportMultipleWindows(true);

        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * 这里回调返回一个title,直接设置就好
     */
    protected void updateTitle(WebView view, String title) {
        titleTextView.setText(title);
    }

    /**
     * 更新进度条,WebView加载时使用
     */
    private void updateProgress(int progress) {
        // For example, progress 40 shows the bar at 40. Progress 100 fills the bar and hides it
        // 500 ms later.
        if (progress != 100) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
        if (progress == 100) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideProgress();
                }
            }, 500);
        }
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 处理跳转和返回事件
     */
    protected boolean handleUrl(final WebView view, String url) {
        boolean handled = false;
        Uri uri = Uri.parse(url);
        // A link back to this page's own start URL is loaded here and reported as handled.
        if (this.url.equals(url)) {
            view.loadUrl(url);
            handled = true;
        } else if (url.startsWith("tel:")) {// 拨号
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            handled = true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // Share links carry content in the form "title|content|url|image"; for example,
            // "A|B|C|D" sets title A, content B, url C and image D. Any other number of parts is
            // ignored, but the link is still consumed.
            if ("/client/dbshare".equals(uri.getPath())) {// 分享
                String content = uri.getQueryParameter("content");
                if (creditsListener != null && content != null) {
                    String[] contents = content.split("\\|");
                    if (contents.length == 4) {
                        setShareData(contents[0], contents[1], contents[2], contents[3]);
                        rightTextView.setVisibility(View.VISIBLE);
                    }
                }
                handled = true;
            } else if ("/client/dblogin".equals(uri.getPath())) {// 登录
                if (creditsListener != null)
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            creditsListener.onLogin(webView, webView.getUrl());
                        }
                    });
                handled = true;
            } else {
                // The keyword checks are substring tests, so their order matters.
                // "dbbackrootrefresh" also contains "dbbackroot" and "dbback", and "dbbackrefresh"
                // contains "dbback", so the longer keywords must be tested first.
                if (url.contains("dbnewopen")) {// 打开新页面
                    Intent intent = new Intent();
                    intent.setClass(this, getClass());
                    // The keyword is replaced with "none" so that the child, when it loads this
                    // URL, does not match "dbnewopen" again.
                    intent.putExtra("web_url", url.replace("dbnewopen", "none"));
                    startActivityForResult(intent, requestCode);
                } else if (url.contains("dbbackrefresh")) {// 返回上一页并刷新
                    String newUrl = url.replace("dbbackrefresh", "none");
                    Intent intent = new Intent();
                    intent.putExtra("web_url", newUrl);
                    // Returns the stripped URL with result code 100, and the parent loads it in
                    // onActivityResult.
                    setResult(requestCode, intent);
                    finishActivity(this);
                } else if (url.contains("dbbackrootrefresh")) {// 返回首页刷新
                    // If this is the only page, closing it is enough. Otherwise the root is
                    // flagged to reload and every page above it is closed; for a stack of three,
                    // the root is flagged and two pages are finished.
                    if (activityStack.size() == 1) {
                        finishActivity(this);
                    } else {
                        activityStack.get(0).needsReload = true;
                        finishUpActivity();
                    }
                } else if (url.contains("dbbackroot")) {// 返回主页
                    if (activityStack.size() == 1) {
                        finishActivity(this);
                    } else {
                        finishUpActivity();
                    }
                } else if (url.contains("dbback")) {// 关闭本页面
                    finishActivity(this);
                } else {
                    // APK links are handed to the system viewer and return early, without loading
                    // in the WebView.
                    if (url.endsWith(".apk") || url.contains(".apk?")) {// 交给系统打开apk链接
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        startActivity(intent);
                        return true;
                    } else if (url.contains("autologin") && activityStack.size() > 1) {// 标记其他页面需要刷新
                        setAllActivityDelayRefresh();
                    }
                    view.loadUrl(url);
                }
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 with a URL is acted on. Clearing needsReload afterwards stops
        // onResume from overwriting the new URL with the intent URL.
        if (resultCode == 100 && data.getStringExtra("web_url") != null) {
            this.url = data.getStringExtra("web_url");
            webView.loadUrl(url);
            needsReload = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reload takes priority over a refresh. Only when neither flag is set does the page get
        // its onDBNewOpenBack hook, which is called if the page defines it.
        if (needsReload) {
            url = getIntent().getStringExtra("web_url");
            webView.loadUrl(url);
            needsReload = false;
        } else if (needsRefresh) {
            webView.reload();
            needsRefresh = false;
        } else{// 进行js交互
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上
                // evaluateJavascript needs API 19; older devices run the same script through a
                // javascript: URL instead.
                webView.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleValue(s);
                    }
                    protected void handleValue(String value) {}
                });
            } else {
                webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed and closes the page with result 99; it never steps back
                // through the WebView's history.
                exitWithResult();
                return true;
            default:
                onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    public interface CreditsListener {

        void onLogin(WebView view, String url);

        void onShare(WebView view, String shareTitle, String shareContent, String shareUrl, String shareImage);

        void onCopyCode(WebView view, String url);

        void onLocalRefresh(WebView view, String url);

    }

    protected void setShareData(String shareTitle, String shareContent, String shareUrl, String shareImage) {
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareImage = shareImage;
        this.shareUrl = shareUrl;
    }

    /**
     * 关闭本页以上的所有页面
     */
    public void finishUpActivity() {
        // Pops size-1 entries, leaving only index 0. For example, with a size of 3, the loop runs
        // for j=0 and j=1, so two pages are popped and finished and the root stays.
        int num = activityStack.size();
        for (int j = 0; j < num - 1; j++) {
            WebViewForDuiBaActivity webForDuiBa = activityStack.pop();
            webForDuiBa.finish();
        }
    }

    /**
     * 关闭当前页
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removing the activity from the stack before finishing keeps the size checks in
            // handleUrl accurate.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 设置本页以下页面需要延时刷新
     */
    public void setAllActivityDelayRefresh() {
        // Flags every stacked instance except this one. For example, with a stack of [A, B, C],
        // calling from C marks A and B.
        int num = activityStack.size();
        for (int j = 0; j < num; j++) {
            if (activityStack.get(j) != this) {
                activityStack.get(j).needsRefresh = true;
            }
        }
    }

    /**
     * dp转成px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

}
