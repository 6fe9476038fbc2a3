/*
 * Web page screen for shareable marketing material. It keeps the url set by the parent and
 * otherwise falls back to a fixed page address with the session token appended.
 */
package com.brivinex.eke.activity.controller;

import android.text.TextUtils;

import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享素材页：在网页中展示可分享的营销素材。extras：data 页面地址（缺省为素材中心）。
 */
public class ShareMaterielActivity extends WebViewActivity {

    @Override
    protected void initData() {
        super.initData();
        // The fallback applies only when the parent left url null or empty. The token is added as
        // the last query parameter.
        if (TextUtils.isEmpty(url)) {
            url = "https://mall.shop.example/sales/shareMateriel.htm?token=" + mApp.getToken();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Consumes every HTTP response event without acting on it.
        return true;
    }
}
