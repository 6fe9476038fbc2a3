/*
 * Web page screen that takes its address from the web_url extra and adds a title-bar share button.
 * The button sends the address as plain text through the system chooser. Other clicks fall through
 * to the parent web view screen.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拍照生成的导购页面。extras：web_url 页面地址，type 拍照类型。
 * 右上角“分享”把页面地址交给系统分享。
 */
public class EasyWebViewActivity extends WebViewActivity {

    private int type;

    @Override
    protected void initData() {
        super.initData();
        // Overwrites any url that super.initData set, so the web_url extra wins; the url is null
        // when that extra is absent.
        url = getIntent().getStringExtra("web_url");
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        rightTextView.setText(R.string.share);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_text_view) {
            // With a null or empty url the share button does nothing.
            if (!TextUtils.isEmpty(url)) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
            // Returning here keeps the parent from also handling the share tap.
            return;
        }
        super.onClick(v);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Consumes every HTTP response event without acting on it.
        return true;
    }
}
