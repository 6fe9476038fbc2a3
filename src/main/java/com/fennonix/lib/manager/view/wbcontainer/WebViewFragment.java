/*
 * Hosts a BridgeWebView page with a title bar, progress bar and error placeholder. onCreateView
 * inflates the layout once, runs initViews, initContentViews and initListeners in that order, and
 * returns the same root on later calls. A static chrome client that holds the fragment weakly
 * passes on progress and titles. A page listener watches for a completion path; when it appears,
 * the listener closes the host activity and broadcasts values read from the URL query. The back
 * and close buttons step back through WebView history, or pop this fragment's back-stack entry and
 * finish the activity.
 */
package com.fennonix.lib.manager.view.wbcontainer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.common.jsbridge.BridgeWebView;
import com.fennonix.lib.manager.common.jsbridge.BridgeWebViewClient;
import com.fennonix.lib.manager.common.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class WebViewFragment<T extends FennonixApp> extends Fragment implements View.OnClickListener{
    /**
     * 易宝页面完成路径
     */
    private static final String YEEPAY_COMPLETION_PATH = "/sales/yeepayH5Completion.html";

    /**
     * Intent actions broadcast from onPageFinished, chosen by the completion URL's type parameter.
     */
    private static final String BANKCARD_BIND_ACTION = "action.http.bankcard.bind.success";
    private static final String WITHDRAW_QUERY_ACTION = "action.http.withdraw.query.success";
    /**
     * 调试TAG
     */
    private static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * WebView
     */
    protected BridgeWebView webView;

    /**
     * 进度条
     */
    protected ProgressBar progressBar;

    /**
     * rootView
     */
    public View rootView;

    /**
     * 返回
     */
    protected ImageView backImageView;

    /**
     * 标题
     */
    protected TextView titleTextView;

    /**
     * 副标题
     */
    protected TextView subTitleTextView;

    /**
     * 右侧控件
     */
    protected TextView rightTextView;

    /**
     * 右侧图片
     */
    protected ImageView rightImageView;

    /**
     * 上下文
     */
    public Context context;

    /**
     * 错误占位页面
     */
    private View wrongViews;

    /**
     * Close button that leaves the page outright, skipping WebView history; its visibility follows
     * canGoBack in onTitleReceived.
     */
    private ImageView finishImageView;

    /**
     * Handed to the BridgeWebView through setCanLoadUrlList when the settings are configured.
     */
    protected List<String> urlList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity as the context used for broadcasts in onPageFinished; cleared
        // again in onDetach.
        context = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once and kept across view recreation, so later calls return
        // the same tree with its loaded page.
        if (rootView != null) {
            // A view can have only one parent, so the kept root is detached from its previous
            // container before it is returned for reattachment.
            if(rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
            return rootView;
        } else {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.base_webview, container, false);
            // Order matters: initListeners uses finishImageView and webView, which
            // initContentViews looks up.
            initViews();
            initContentViews(inflater);
            initListeners();
            return rootView;
        }
    }

    /**
     * 此处初始化titleView
     */
    protected void initViews() {
        backImageView = (ImageView) rootView.findViewById(R.id.back_image_view);
        titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
        subTitleTextView = (TextView) rootView.findViewById(R.id.sub_title_text_view);
        rightTextView = (TextView) rootView.findViewById(R.id.right_text_view);
        rightImageView = (ImageView) rootView.findViewById(R.id.right_image_view);
        backImageView.setOnClickListener(this);
    }

    /**
     * 此处初始化WebView以及WebViewClient
     *
     * @param inflater
     */
    protected void initContentViews(LayoutInflater inflater) {
        webView = (BridgeWebView) rootView.findViewById(R.id.base_webview);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        wrongViews = rootView.findViewById(R.id.wrong_views);

        finishImageView = (ImageView) rootView.findViewById(R.id.finish_image_view);

        View tryAgainTV = rootView.findViewById(R.id.try_again_tv);

        // Retry clicks go to onClick, which hides the error placeholder and reloads.
        tryAgainTV.setOnClickListener(this);

        configureWebSettings();
    }

    protected void initListeners() {
        finishImageView.setOnClickListener(this);

        // Starts hidden; onTitleReceived shows it once the WebView has history to go back through.
        finishImageView.setVisibility(View.GONE);
        /**
         * 基本WebViewClient
         */
         webView.getBridgeWebViewClient().setPageListener(new BridgeWebViewClient.PageListener() {
            @Override
            public void onPageError(WebView view, int errorCode, String description) {
                showWebView(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reaching the completion path closes this screen: the fragment's back-stack entry
                // is popped and the activity finished, then the result is broadcast through
                // context, which stays set until onDetach.
                if (url.contains(YEEPAY_COMPLETION_PATH)) {
                    getActivity().getSupportFragmentManager().popBackStackImmediate(getClass()
                            .getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getActivity().finish();
                    // getQueryParam returns an empty string rather than null when the key is
                    // absent, so the equals checks run on a non-null value and any other type
                    // sends no broadcast.
                    String action = WebViewFragment.getQueryParam(url, "type");

                    if (action.equals("withdrawQuery")) {
                        String requestNo = WebViewFragment.getQueryParam(url, "requestNo");
                        Intent intent = new Intent(WITHDRAW_QUERY_ACTION);
                        intent.putExtra("requestNo", requestNo);
                        context.sendBroadcast(intent);
                    } else if (action.equals("bindCard")) {
                        Intent intent = new Intent(BANKCARD_BIND_ACTION);
                        intent.putExtra("requestNo", WebViewFragment.getQueryParam(url, "requestNo"));
                        intent.putExtra("bindId", WebViewFragment.getQueryParam(url, "bindId"));
                        context.sendBroadcast(intent);
                    }
                }
                // Runs for every finished page, completion or not, putting the WebView back over
                // the error placeholder.
                showWebView(false);
            }
        });
    }

    public static String getQueryParam(String url, String key) {

        String result ="";
        url = url.substring(url.indexOf("?")+1);
        String[] params = url.split("&");
        for (String param: params) {
            if (param.contains(key)) {
                result = param.replace(key+"=", "");
                break;
            }
        }
        return result;
    }
    @Override
    public void onClick(final View v) {
        int i = v.getId();
        if (i == R.id.back_image_view) {
            handleBack();

        } else if (i == R.id.finish_image_view) {
            // Pops back-stack entries down to and including the one named after this class, then
            // finishes the activity.
            getActivity().getSupportFragmentManager().popBackStackImmediate(getClass()
                    .getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getActivity().finish();

        } else if (i == R.id.try_again_tv) {
            // Hides the error placeholder before reloading the current page.
            showWebView(false);
            webView.reload();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 更新进度条
     *
     * @param newProgress
     */
    private void updateProgress(int newProgress) {
        // Any value below 100 shows the bar again, so a new load brings back a bar hidden after
        // the previous one.
        if (newProgress != 100) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            // At 100 the full bar stays visible for 500 ms before hideProgress runs; the Handler
            // posts to the looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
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
     * 设置WebView属性
     */
    @SuppressLint("JavascriptInterface")
    protected void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage, database and app cache are all switched on below so pages can
        // run scripts and keep local data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(true);

        // Cookie acceptance is set on the shared CookieManager, so it applies across the process,
        // not just this WebView.
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        // Appends the marker to the platform's default user agent instead of replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "fennonix_wv");

        webSettings.setSupportMultipleWindows(true);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From Lollipop the WebView blocks mixed content by default; compatibility mode lets
            // an HTTPS page load some HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Removes three JavaScript interfaces by name; the version check keeps
        // removeJavascriptInterface off the oldest API levels, where it is unavailable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Progress and title callbacks reach this fragment through this client, which holds it
        // only weakly so the WebView's reference does not keep a destroyed fragment alive.
        webView.setWebChromeClient(new ProgressChromeClient(this));

        webView.setCanLoadUrlList(urlList);
    }

    /**
     * 处理新页面标题
     *
     * @param title
     */
    protected void onTitleReceived(WebView view, String title) {
        // Empty titles are ignored, so the previous title stays shown.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        // Re-evaluated on every title update, so the close button is shown only while there is
        // WebView history.
        finishImageView.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理back事件
     */
    public void handleBack() {
        // Back first steps through WebView history, hiding the error placeholder before the
        // previous page loads; with no history it leaves the screen the same way the close button
        // does.
        if (webView.canGoBack()) {
            showWebView(false);
            webView.goBack();
        } else {
            getActivity().getSupportFragmentManager().popBackStackImmediate(getClass()
                    .getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getActivity().finish();
        }
    }

    /**
     * 错误页处理
     *
     * @param show
     */
    private void showWebView(boolean show) {
            wrongViews.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
    }

    /**
     * 静态 WebChromeClient 内部类
     */
    private static class ProgressChromeClient extends WebChromeClient {
        /**
         * 弱引用
         */
        private WeakReference<WebViewFragment> fragmentRef;

        /**
         * 绑定Fragment
         *
         * @param fragment
         */
        public ProgressChromeClient(WebViewFragment fragment) {
            // Each callback checks get() for null because the fragment may already be collected
            // while the WebView still calls back.
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().updateProgress(newProgress);
                // At full progress the view's title is read and passed on as well, so the title
                // and close button are refreshed even without a separate onReceivedTitle call.
                if (100 == newProgress) {
                    String title = view.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        fragmentRef.get().onTitleReceived(view, view.getTitle());
                    }
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().onTitleReceived(view, title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            // Only logs; the superclass result is returned unchanged.
            LogUtils.d(TAG,"onJsBeforeUnload");
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }

}
