/*
 * Connects page loading to BridgeWebView: each page start reopens the message queue, and each
 * finish injects the bridge and flushes the queue before the listener is told. A null URL is left
 * to the WebView. An http(s) link allowed by canLoadUrl loads in place; every other URL is handed
 * to the system as an ACTION_VIEW intent.
 */
package com.fennonix.lib.manager.common.jsbridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * {@link BridgeWebView} 的 WebViewClient: 页面加载完成后注入 JS 桥, 把页面结果交给 {@link PageListener}.
 * 不在允许列表中的网址和非 http(s) 链接交给系统打开.
 */
public class BridgeWebViewClient extends WebViewClient {

    /**
     * 页面加载结果
     */
    public interface PageListener {
        void onPageError(WebView view, int errorCode, String description);

        void onPageFinished(WebView view, String url);
    }

    private final BridgeWebView webView;
    private PageListener pageListener;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself.
        if (url == null) {
            return false;
        }
        boolean web = url.startsWith("http://") || url.startsWith("https://");
        if (web && webView.canLoadUrl(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The WebView's context need not be an Activity, so a new task is required to start an
            // activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returns true even when no app can open the link, so the WebView never tries to load a
        // non-web or disallowed URL itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs before the listener, so the listener can already use the bridge.
        webView.onPageLoaded();
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (pageListener != null) {
            pageListener.onPageError(view, errorCode, description);
        }
    }
}
