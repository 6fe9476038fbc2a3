/*
 * Personal center for a sales user: shows avatar, name, phone and store-manager or clerk role from
 * the record returned by CommonUtils.getSalesBean, plus today's and yesterday's sales and
 * new-customer counts fetched from the server. initData finds the views; initListener then wires
 * clicks, fills the profile and sends the statistics request, whose reply is written to the views
 * in onReceiveHttpResponseEvent. The profile and settings screens are opened for result with code
 * 1029, and a RESULT_OK return re-reads the record. The two statistics tiles open the performance
 * screen with 0 or 1 under the data key.
 */
package com.brivinex.eke.activity.controller.HomePage.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.HomePage.MessageNotify.MessageNotifyActivity;
import com.brivinex.eke.activity.controller.SalesInfoActivity;
import com.brivinex.eke.activity.controller.SettingActivity;
import com.brivinex.eke.activity.controller.WebViewActivity;
import com.brivinex.eke.activity.controller.userInformation.MyPerformanceActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.widget.SaleSettingMenuItemView;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * sales版个人中心
 */
public class SalesNewCenterActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    private TextView titleView;
    private ImageView newCenterImage, avatarView;
    private RelativeLayout salesInfoLayout;
    private TextView nameView, roleIconView, phoneView;
    private RelativeLayout todayMoneyLayout, todayCustomerLayout;
    private TextView todaySalesView, yesterdaySalesView, todayJoinView, yesterdayJoinView;
    private SaleSettingMenuItemView noviceTutorialItem, settingsItem;
    private LinearLayout techSupportLayout;
    /**
     * Replaced on every refreshSalesInfo call and read by the tutorial click for the supplier id.
     */
    private SalesBean salesBean;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_new_settings;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.title_text_view);
        newCenterImage = (ImageView) findViewById(R.id.new_center_img);
        salesInfoLayout = (RelativeLayout) findViewById(R.id.sales_info_layout);
        avatarView = (ImageView) findViewById(R.id.avatar_image_view);
        nameView = (TextView) findViewById(R.id.sales_name_text_view);
        phoneView = (TextView) findViewById(R.id.sale_phone_text_view);
        roleIconView = (TextView) findViewById(R.id.role_icon_tv);
        todayMoneyLayout = (RelativeLayout) findViewById(R.id.today_sale_sum_money_rl);
        todaySalesView = (TextView) findViewById(R.id.today_sales_volume_tv);
        yesterdaySalesView = (TextView) findViewById(R.id.yesterday_sales_volume_tv);
        todayCustomerLayout = (RelativeLayout) findViewById(R.id.today_customer_sum_rl);
        todayJoinView = (TextView) findViewById(R.id.today_join_customer_tv);
        yesterdayJoinView = (TextView) findViewById(R.id.yesterday_join_customer_tv);
        techSupportLayout = (LinearLayout) findViewById(R.id.tech_support_layout);
        noviceTutorialItem = (SaleSettingMenuItemView) findViewById(R.id.novice_tutorial_layout);
        settingsItem = (SaleSettingMenuItemView) findViewById(R.id.settings_layout);
    }

    @Override
    protected void initListener() {
        // Clicks go to this activity's onClick, so every view id handled there needs its listener
        // set here.
        salesInfoLayout.setOnClickListener(this);
        todayMoneyLayout.setOnClickListener(this);
        todayCustomerLayout.setOnClickListener(this);
        titleView.setText("我的");
        newCenterImage.setOnClickListener(this);
        refreshSalesInfo();
        noviceTutorialItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        // The role label is also set in refreshSalesInfo, but only when a sales record exists;
        // this sets it either way.
        if (CommonUtils.isStoreManager(mContext)) {
            roleIconView.setText("/店长");
        } else {
            roleIconView.setText("/店员");
        }
        refreshSalesInfo();
        // Sent after the views are filled; the counts appear only once the reply arrives.
        getSalesPersonalInfo();
    }


    /**
     * 刷新导购信息
     */
    private void refreshSalesInfo() {
        // The record is read again on each call, so changes made on the profile or settings screen
        // show up when onActivityResult calls this.
        salesBean = CommonUtils.getSalesBean(mContext);
        if (salesBean != null) {
            // 头像
            if (!TextUtils.isEmpty(salesBean.getSales().getAvatar())) {
                // 显示导购头像
                String avatarUrl = CommonUtils.toJpgThumbnailUrl(salesBean.getSales().getAvatar(), CommonUtils.dimenPixels(mContext, R.dimen.avatar_m_width));
                // The tag stores the last avatar URL, so an unchanged avatar is not reloaded on
                // repeated refreshes.
                if (avatarView.getTag() == null || !avatarView.getTag().equals(avatarUrl)) {
                    avatarView.setTag(avatarUrl);
                    mImageLoader.displayImage(avatarUrl,
                            avatarView,
                            ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                }
            } else {
                // 显示默认头像
                mImageLoader.displayImage(null,
                        avatarView,
                        ImageDisplayOptionEnum.AVATAR_L.getImageOption());
            }
            nameView.setText(salesBean.getSales().getName());
            phoneView.setText(salesBean.getSales().getPhone());
            // 店长
            if (CommonUtils.isStoreManager(mContext)) {
                roleIconView.setText("/店长");
            } else {
                roleIconView.setText("/店员");
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1029 is shared by the profile and settings screens, so a RESULT_OK from either one
        // refreshes the profile; other results leave it as is.
        if (requestCode == 1029 && resultCode == RESULT_OK) {
            //个人信息更改返回
            refreshSalesInfo();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.sales_info_layout:
                startActivityForResult(new Intent(mContext, SalesInfoActivity.class),
                        1029);
                break;
            case R.id.new_center_img:
                startActivity(new Intent(mContext, MessageNotifyActivity.class));
                break;
            case R.id.today_sale_sum_money_rl:
                intent = new Intent(mContext, MyPerformanceActivity.class);
                Bundle bd1 = new Bundle();
                // The int is boxed to an Integer and sent as a Serializable: 0 from the
                // sales-amount tile, 1 from the new-customer tile.
                bd1.putSerializable("data", 0);
                intent.putExtras(bd1);
                startActivity(intent);
                break;
            case R.id.today_customer_sum_rl:
                intent = new Intent(mContext, MyPerformanceActivity.class);
                Bundle bd2 = new Bundle();
                bd2.putSerializable("data", 1);
                intent.putExtras(bd2);
                startActivity(intent);
                break;
            case R.id.settings_layout:
                startActivityForResult(new Intent(mContext, SettingActivity.class),
                        1029);
                break;
            case R.id.novice_tutorial_layout:
                // 新手指南
                if (salesBean != null && salesBean.getStoreSales() != null) {
                    intent = new Intent(mContext, WebViewActivity.class);
                    // The web screen receives a guide page address whose query carries the
                    // supplier id, a from=sales marker and the session token.
                    intent.putExtra("data", "https://mall.shop.example/registerGuide.htm?suid=" + salesBean.getStoreSales().getSupplierId() + "&from=sales&token=" + mApp.getToken());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取个人中心数据
     */
    public void getSalesPersonalInfo() {
        // The session token is the only parameter.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", mApp.getToken());
        sendHttpRequest(paramsMap, UserHttpAction.GET_SALES_PERSONAL_CENTER_DARA);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }

        // Replies for other actions skip this block and reach the final return.
        if (message.actionEnum.equals(UserHttpAction.GET_SALES_PERSONAL_CENTER_DARA)) {
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // The reply body arrives as a JSON string in message.obj; each of the four fields
                // is written only when its key is present, so a missing key keeps the view's
                // previous text.
                JSONObject result = JSONObject.parseObject((String) message.obj);
                if (result != null && !result.isEmpty() && result.containsKey("todayOrderPayment")) {
                    // 今日销售额
                    todaySalesView.setText(result.getString("todayOrderPayment"));
                }
                if (result != null && !result.isEmpty() && result.containsKey("yesterdayOrderPayment")) {
                    // 昨日销售额
                    yesterdaySalesView.setText(String.format(mContext.getResources().getString(R.string.yesterday_sales), result.getString("yesterdayOrderPayment")));
                }
                if (result != null && !result.isEmpty() && result.containsKey("customerCountToday")) {
                    // 今日新增顾客
                    todayJoinView.setText(result.getString("customerCountToday"));
                }
                if (result != null && !result.isEmpty() && result.containsKey("customerCountYesterday")) {
                    // 昨日新增顾客
                    yesterdayJoinView.setText(String.format(mContext.getResources().getString(R.string.yesterday_join), result.getString("customerCountYesterday")));
                }
            } else {
                // Any status other than SUCCESS shows a toast built from the message by
                // CommonUtils.
                CommonUtils.showHttpResponseToast(mContext, message);
            }
        }

        // Every message that gets this far is reported as handled.
        return true;
    }
}
