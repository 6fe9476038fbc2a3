/*
 * Two overrides wrap the stock WebView: loadUrl picks between passing a script URL through
 * unchanged and resolving anything else, and destroy runs its cleanup steps in a fixed order
 * before the superclass destroy.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennonix.lib.manager.HttpConfig;

/**
 * 网页容器用的 WebView: 服务器地址(javascript: 以外)经 {@link HttpConfig#resolveUrl} 加载;
 * 销毁前先从父布局移除并停止加载, 避免销毁后仍有回调
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(String url) {
        // A null url fails the startsWith guard, so it is handed to resolveUrl as well.
        super.loadUrl(url != null && url.startsWith("javascript:") ? url : HttpConfig.resolveUrl(url));
    }

    @Override
    public void destroy() {
        // The parent check lets destroy run on a view that was never attached or was already
        // removed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        removeAllViews();
        super.destroy();
    }
}
