/*
 * Generic page that shows a web address in the base web view activity and sets its title and an
 * optional top-right button from the launching intent. initData copies the extras into fields, and
 * initLogic applies those fields and then loads the address, so it depends on initData having run.
 * The back key and the back arrow step back through web history before closing. processUrl hands
 * tel:, sms: and mailto: links to the system and returns other addresses unchanged; the hybrid and
 * page hooks are empty, and HTTP events are swallowed.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.WebViewTypeEnum;
import com.brivinex.eke.activity.model.vo.HybridInterface;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通用网页页面。
 * extras：data 网址；title 或 title_text_view_resid 固定标题（否则用网页标题）；
 * right_text_view_resid 右上角按钮文字，点击后以 RESULT_OK 返回 select_item（活动详情“发送”）。
 */
public class WebViewActivity extends BaseHttpEventDispatchWebViewActivity<GuideAppLike> implements View.OnClickListener {

    protected String url;
    private String fixedTitle;
    private int rightTextResId;
    /**
     * Defaults to -1 when the caller passed none, and is returned unchanged when the right button
     * is clicked.
     */
    private int selectItem;
    /**
     * Stays null when the caller passed no data_type, and is then put into the result as null.
     */
    private WebViewTypeEnum dataType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web_view;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("data");
        fixedTitle = intent.getStringExtra("title");
        int titleResId = intent.getIntExtra("title_text_view_resid", 0);
        // A non-empty title string wins over a resource id; the id is resolved only when no string
        // was given.
        if (TextUtils.isEmpty(fixedTitle) && titleResId != 0) {
            fixedTitle = getString(titleResId);
        }
        rightTextResId = intent.getIntExtra("right_text_view_resid", 0);
        selectItem = intent.getIntExtra("select_item", -1);
        if (intent.hasExtra("data_type")) {
            dataType = (WebViewTypeEnum) intent.getSerializableExtra("data_type");
        }
    }

    @Override
    protected void initLogic() {
        if (!TextUtils.isEmpty(fixedTitle)) {
            titleTextView.setText(fixedTitle);
        }
        // The right button shows only when a text resource id was supplied; otherwise it is hidden
        // and gets no listener.
        if (rightTextResId != 0) {
            rightTextView.setText(rightTextResId);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(this);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
        // A missing or empty address loads nothing and leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // The back arrow follows the same rule as onBackPressed: history first, then
                // finish.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.right_text_view:
                // 活动详情：把选中的活动位置交回调用方
                Intent data = new Intent();
                // Both values go back exactly as received from the launching intent.
                data.putExtra("select_item", selectItem);
                data.putExtra("data_type", dataType);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String processUrl(WebView view, String url) {
        // 电话、短信、邮件交给系统处理
        if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
            // Returning null marks these links as handled here; if no app can open one, the
            // exception is printed and the link is still dropped.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return url;
    }

    @Override
    protected Object createJsInterface() {
        return null;
    }

    @Override
    protected void handleHybridMessage(Message msg) {
    }

    @Override
    protected void handlePageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    protected void handleHybridInterface(HybridInterface hybridInterface) {
    }

    /**
     * The page's own title is allowed only when no fixed title was set by title or
     * title_text_view_resid.
     */
    @Override
    protected boolean isTitleEnabled() {
        return TextUtils.isEmpty(fixedTitle);
    }

    @Override
    protected void handlePageFinished(WebView webView, String url) {
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Returns true for every HTTP event without acting on it.
        return true;
    }
}
