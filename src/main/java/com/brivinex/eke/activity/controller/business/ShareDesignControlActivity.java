/*
 * Hosts the shared-design screens starting at DesignListFragment and offers request methods that
 * take a Bundle. Each one builds a string map with the session token, sends it under one action
 * and passes the Bundle along. Responses for those five actions are forwarded unchanged through
 * onActivityResult.
 */
package com.brivinex.eke.activity.controller.business;

import android.os.Bundle;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.http.ShowDesginAction;
import com.brivinex.eke.activity.view.fragment.ShareDesign.DesignListFragment;
import com.mob.MobSDK;
import com.fennonix.lib.manager.activity.BaseOneActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDesignControlActivity extends BaseOneActivity<GuideAppLike> {
    /**
     * Read once in onCreate; queryMyDesign sends it, so calling that method before onCreate would
     * send 0.
     */
    private long salesId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过代码注册你的AppKey和AppSecret
        MobSDK.init(mContext, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        salesId = CommonUtils.getSalesId(mContext);
    }

    @Override
    protected Class getFragmentClass() {
        return DesignListFragment.class;
    }

    public void queryMyDesign(Bundle data) {
        // Bundle.getInt yields 0 when "index" is absent, so a missing index is sent as 0. The
        // length is fixed, so index 12 sends index=12 and length=6.
        int index = data.getInt("index");
        Map<String, String> map = new HashMap<>();
        map.put("salesId", String.valueOf(salesId));
        map.put("index", String.valueOf(index));
        map.put("length", String.valueOf(6));
        map.put("token", mApp.getToken());
        sendHttpRequest(map, ShowDesginAction.QUERY_MY, data);
    }

    public void deleteDesign(Bundle data) {
        int sharePhotoId = data.getInt("sharePhotoId");
        int position = data.getInt("currentPosition");
        Map<String, String> map = new HashMap<>();
        map.put("sharePhotoId", String.valueOf(sharePhotoId));
        map.put("token", mApp.getToken());
        // currentPosition is copied into the same Bundle as "position" so it travels with the
        // request data; it is not put in the map sent to the server.
        data.putInt("position", position);
        sendHttpRequest(map, ShowDesginAction.DELETE, data);
    }

    public void publishDesign(Bundle data) {
        String shareContent = data.getString("content");
        String shareImgNameArr = data.getString("picArray");
        String totalPrice = data.getString("totalPrice");
        String goodsIdStr = data.getString("productArray");
        // Missing string extras become null map values, which HashMap accepts; a missing
        // shareLimitDelivery is sent as "0".
        int shareLimitDelivery = data.getInt("shareLimitDelivery");
        Map<String, String> map = new HashMap<>();
        map.put("picArray", shareImgNameArr);
        map.put("content", shareContent);
        map.put("totalPrice", totalPrice);
        map.put("productArray", goodsIdStr);
        //分享限制配送
        map.put("shareLimitDelivery", String.valueOf(shareLimitDelivery));
        map.put("token", mApp.getToken());
        sendHttpRequest(map, ShowDesginAction.INSERT, data);
    }

    public void queryDesignDetail(Bundle data) {
        int id = data.getInt("sharePhotoId");
        Map<String, String> map = new HashMap<>();
        map.put("sharePhotoId", String.valueOf(id));
        map.put("token", mApp.getToken());
        sendHttpRequest(map, ShowDesginAction.DETAIL, data);
    }

    public void queryStockInfo(Bundle data) {
        // stockIdList is sent exactly as the caller formatted it, with no parsing here.
        String stockIdList = data.getString("stockIdList");
        Map<String, String> map = new HashMap<>();
        map.put("stockIdList", stockIdList);
        map.put("token", mApp.getToken());
        sendHttpRequest(map, GoodsHttpAction.QUERY_STOCK_INFO, data);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Each of the five actions is treated the same way. Responses the base handles, and any
        // other actions, are not forwarded, and true is returned regardless.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (ShowDesginAction.QUERY_MY.equals(message.actionEnum)) {
                onActivityResult(message);
            } else if (ShowDesginAction.DELETE.equals(message.actionEnum)) {
                onActivityResult(message);
            } else if (ShowDesginAction.INSERT.equals(message.actionEnum)) {
                onActivityResult(message);
            } else if (ShowDesginAction.DETAIL.equals(message.actionEnum)) {
                onActivityResult(message);
            } else if (GoodsHttpAction.QUERY_STOCK_INFO.equals(message.actionEnum)) {
                onActivityResult(message);
            }
        }
        return true;
    }
}
