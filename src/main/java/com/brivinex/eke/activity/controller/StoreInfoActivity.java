/*
 * Shows the salesperson's current store, with the logo and name taken from the stored SalesBean,
 * and lets them switch stores by scanning a QR code. Tapping the switch row opens the scanner
 * under request code 1011. The scanned code is kept in scannedCode and sent to the server as a
 * STORE_INFO request. The reply arrives as an HTTP event: errors show a toast, the current store
 * shows an "already joined" notice, and any other store opens the binding screen under request
 * code 1012. When that screen returns OK, 1024 or 1025, a store-changed flag is saved, a
 * token-expired local broadcast is sent and this screen closes.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.business.SalesStoreControlActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.brivinex.eke.activity.view.fragment.SalesStore.SalesBindStoreFragment;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述:所属门店
 */
public class StoreInfoActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**头像**/
    private CircleImageView avatarImageView;
    /**门店名*/
    private TextView nameTextView;
    /**点击跳转到门店切换页*/
    private LinearLayout switchStoreLayout;
    /**
     * Loaded in initData. initViews reads it to show the store, and the response handler reads it
     * to tell whether a scanned store is already the current one.
     */
    private SalesBean salesBean;
    /**扫描到的二维码*/
    private String scannedCode;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_info;
    }

    @Override
    protected void initData() {
        // The store id held here is what onReceiveHttpResponseEvent compares the scanned store
        // against.
        salesBean = CommonUtils.getSalesBean(mContext);
    }

    @Override
    protected void findViews() {
        avatarImageView = (CircleImageView) findViewById(R.id.avatar_circle_image_view);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
        switchStoreLayout = (LinearLayout) findViewById(R.id.switch_store_linear_layout);
    }

    @Override
    protected void initViews() {
        titleTextView.setText(getResources().getString(R.string.belong_store));

        // The logo and name are set only when a store is attached; otherwise the views keep their
        // layout defaults.
        if (salesBean.getStore() != null) {
            // 显示logo
            if (salesBean.getStore().getLogo() != null) {
                // The logo path becomes an image URL sized to the avatar_xxl_width dimension in
                // pixels.
                String url = CommonUtils.toImageUrl(salesBean.getStore().getLogo(),
                        CommonUtils.dimenPixels(mContext, R.dimen.avatar_xxl_width));
                mImageLoader.displayImage(url, avatarImageView);
            }
            // 显示店名
            nameTextView.setText(salesBean.getStore().getName());
        }
        switchStoreLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.switch_store_linear_layout:

                //打开二维码扫描界面
                Intent intent = new Intent(StoreInfoActivity.this, ZxingCaptureActivity.class);
                Bundle bundle = new Bundle();
                // The scanner gets type 3 in its extras, and its result comes back to
                // onActivityResult under request code 1011.
                bundle.putInt("type", 3);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1011);
                break;
        }
    }

    /**
     * Sends the scanned code with the session token; the result is not returned here but arrives
     * later in onReceiveHttpResponseEvent.
     */
    private void requestStoreInfo(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("token", mApp.getToken());
        sendHttpRequest(params, UserHttpAction.STORE_INFO);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        // Only events the base class did not consume are handled here, and of those only
        // STORE_INFO replies.
        if (!super.onReceiveHttpResponseEvent(msg)) {
            if (UserHttpAction.STORE_INFO.equals(msg.actionEnum)) {
                // eventType is matched against EventStatusEnum ordinals: FAIL shows a network
                // error, NOT_ZERO shows the server's errmsg when present, and SUCCESS parses the
                // store.
                if (msg.eventType == EventStatusEnum.FAIL.ordinal()) {
                    Toast.makeText(mContext, R.string.tip_network_error, Toast.LENGTH_LONG).show();
                } else if (msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    // 显示从服务器响应的错误
                    JSONObject json = JSONObject.parseObject((String) msg.obj);
                    if (json != null && !json.isEmpty() && json.containsKey("errmsg")) {
                        Toast.makeText(mContext, json.getString("errmsg"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.tip_get_store_info_fail, Toast.LENGTH_LONG).show();
                    }
                } else if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) msg.obj);
                    if (json != null && !json.isEmpty() && json.containsKey("store")) {
                        Store store = JSONObject.parseObject(json.getString("store"), Store.class);
                        // If the scanned store has the same id as the current one, a short notice
                        // is shown and the screen stays. Any other store, or no current store,
                        // goes on to the binding screen.
                        if (salesBean != null && salesBean.getStore() != null
                                && salesBean.getStore().getId() == store.getId()) {
                            //已经在该门店
                            Toast.makeText(mContext, R.string.tip_joined_in_store, Toast.LENGTH_SHORT).show();
                        } else {
                            // The binding screen gets the fragment class to host, the parsed
                            // Store, type 1 and the scanned code, and its result comes back under
                            // request code 1012.
                            Intent intent = new Intent(StoreInfoActivity.this, SalesStoreControlActivity.class);
                            intent.putExtra("fragment_class", SalesBindStoreFragment.class);
                            intent.putExtra("data", store);
                            intent.putExtra("type", 1);
                            intent.putExtra("scanCode", scannedCode);
                            startActivityForResult(intent, 1012);
                        }
                    } else {
                        Toast.makeText(mContext, R.string.tip_get_store_info_fail, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // Returns true for every event, including ones for other actions.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1011:
                if (resultCode == Activity.RESULT_OK) {
                    // 处理扫描结果
                    Bundle bundle = data.getExtras();
                    // The scanner returns its text in the "data" extra of the result bundle.
                    final String code = bundle.getString("data");
                    // Kept so it can be passed on to the binding screen once the server's reply
                    // arrives.
                    scannedCode = code;
                    requestStoreInfo(code);
                }
                break;
            case 1012:
                // Any of these three result codes counts as a completed store change.
                if (resultCode == Activity.RESULT_OK || resultCode == 1024
                        || resultCode == 1025) {
                    // The store change is recorded in preferences first. Then the TOKEN_EXPIRED
                    // action goes out through LocalBroadcastManager, so only receivers in this
                    // process get it, and the screen closes.
                    PreferenceUtils.putBoolean(mContext, "is_store_changed", true);
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                    Intent intent = new Intent();
                    intent.setAction("com.fennonix.lib.action.TOKEN_EXPIRED");
                    localBroadcastManager.sendBroadcast(intent);
                    finish();
                }
                break;
        }
    }
}
