/*
 * Loads a web page into a WebView, building its address from a template passed as the host
 * intent's "data" extra. initView configures the WebView and ties the progress bar to page
 * loading. initData sets the title and loads whatever buildUrl returns, first writing the login
 * cookie when a login bean exists. Subclasses override getTitleText and buildUrl to show other
 * pages in the same frame, and all HTTP response events are swallowed.
 */
package com.brivinex.eke.activity.view.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.widget.CustomWebView;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 邀请顾客的二维码页。宿主 intent 的 data 为页面地址模板（如
 * sales/qrCodeOfSales.htm?sale=[saleId]&tempId=[accountId]&myId=[saleId]），
 * 替换占位符、补全域名与 token 后在网页中显示导购的二维码。
 */
public class InviteCustomerQrCodeFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web_view;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        webView = (CustomWebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading and is hidden once progress reaches 100.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void initData() {
        titleTextView.setText(getTitleText());
        String url = buildUrl(activity.getIntent().getStringExtra("data"));
        // An empty or null URL, for example when no template is passed, leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            if (app.getLoginBean() != null) {
                CommonUtils.setLoginCookie(context, app.getToken());
            }
            webView.loadUrl(url);
        }
    }

    protected String getTitleText() {
        return "邀请顾客";
    }

    protected String buildUrl(String template) {
        if (TextUtils.isEmpty(template)) {
            return null;
        }
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        long salesId = CommonUtils.getSalesId(context);
        // Without a stored SalesBean the sales id stands in for both placeholders.
        long accountId = salesBean == null ? salesId : salesBean.getLoginSalesId();
        // Example: with sales id 12 and account id 34, the template
        // sales/qrCodeOfSales.htm?sale=[saleId]&tempId=[accountId]&myId=[saleId] becomes
        // sales/qrCodeOfSales.htm?sale=12&tempId=34&myId=12; since it lacks an http prefix the
        // site host is put in front, and because it already has a "?" the token is joined with
        // "&".
        String url = template.replace("[saleId]", String.valueOf(salesId))
                .replace("[accountId]", String.valueOf(accountId));
        StringBuilder builder = new StringBuilder();
        if (!url.startsWith("http")) {
            builder.append("https://mall.shop.example/");
        }
        builder.append(url).append(url.contains("?") ? "&" : "?").append("token=").append(app.getToken());
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image_view) {
            goBack();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the base teardown; the null check covers a destroy that
        // happens before initView ran.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        return true;
    }
}
