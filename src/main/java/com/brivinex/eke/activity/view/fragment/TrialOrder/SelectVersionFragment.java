/*
 * Presents two product versions from a JSON description list, which is read from preferences under
 * app_version_describe or from the built-in versionJson when that value is empty or fails to
 * parse. initListeners fills the first two VersionBean entries into the trial and professional
 * cards. Confirming the trial sends SUBSCRIBE_LITE_PRODUCT; on success switchRole logs out and
 * restarts from the splash screen, while a failure enables clicks again. onClick and onBackPressed
 * share the clickEnabled flag, which blocks further input once a subscription or an exit has been
 * confirmed. Confirming back logs out and opens the account selection screen in a cleared task.
 */
package com.brivinex.eke.activity.view.fragment.TrialOrder;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.session.SessionCleaner;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.SplashActivity;
import com.brivinex.eke.activity.controller.business.TrialOrderControlActivity;
import com.brivinex.eke.activity.controller.business.UserAccountControlActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.VersionBean;
import com.brivinex.eke.activity.view.fragment.FennonixProIntroduceFragment;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 介绍体验版与专业版的区别，选择购买
 */
public class SelectVersionFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {
    private TextView orderTextView;

    private LinearLayout trialVersionLayout;
    private TextView trialTitleTextView;
    private TextView trialSubTitleTextView;
    private LinearLayout trialContainerLayout;
    private Button selectTrialButton;

    private LinearLayout professionalLayout;
    private TextView professionalTitleTextView;
    private TextView professionalSubTitleTextView;
    private LinearLayout professionalContainerLayout;
    private Button selectProfessionalButton;

    /**
     * Parsed once in initData; only indexes 0 and 1 are read, so any entries after the second are
     * ignored.
     */
    private List<VersionBean> versions;
    private MaterialDialog subscribeDialog;

    /**
     * Built-in description list: each object has btnTitle, title, subTitle, a content array of
     * bullet lines and a color string.
     */
    private String versionJson = "[\n" +
            "  {\n" +
            "    \"btnTitle\": \"立即使用\",\n" +
            "    \"title\": \"体验版\",\n" +
            "    \"subTitle\": \"免费\",\n" +
            "    \"content\": [\n" +
            "      \"仅支持建立一个门店/微商城\",\n" +
            "      \"支持管理多名服务顾问\",\n" +
            "      \"支持设置营销活动\",\n" +
            "      \"支持服务顾问与消费者即时聊天\"\n" +
            "    ],\n" +
            "    \"color\": \"88BEEA\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"btnTitle\": \"马上开通\",\n" +
            "    \"title\": \"专业版\",\n" +
            "    \"subTitle\": \"1200元起\",\n" +
            "    \"content\": [\n" +
            "      \"支持多门店管理/区域管理\",\n" +
            "      \"支持会员管理\",\n" +
            "      \"支持数据分析\",\n" +
            "      \"支持丰富的营销活动\\n秒杀、抽奖、优惠券、短信群发\"\n" +
            "    ],\n" +
            "    \"color\": \"ff5607\"\n" +
            "  }\n" +
            "]";


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_version;
    }

    @Override
    protected void initData() {
        // A stored description takes priority, but if it throws while parsing, the built-in
        // versionJson is used instead.
        String json = PreferenceUtils.getString(context, "app_version_describe");
        if (!TextUtils.isEmpty(json)) {
            try {
                versions = JSONObject.parseArray(json, VersionBean.class);
            } catch (Exception e) {
                versions = JSONObject.parseArray(versionJson, VersionBean.class);
            }
        } else {
            versions = JSONObject.parseArray(versionJson, VersionBean.class);
        }
    }

    @Override
    protected void initViews() {
        orderTextView = (TextView) findView(R.id.order_text_view);

        trialVersionLayout = (LinearLayout) findView(R.id.trial_version_layout);
        trialTitleTextView = (TextView) findView(R.id.trial_version_title_text_view);
        trialSubTitleTextView = (TextView) findView(R.id.trial_version_sub_title_text_view);
        trialContainerLayout = (LinearLayout) findView(R.id.trial_version_container_layout);
        selectTrialButton = (Button) findView(R.id.select_trial_version_button);

        professionalLayout = (LinearLayout) findView(R.id.professional_version_layout);
        professionalTitleTextView = (TextView) findView(R.id.professional_version_title_text_view);
        professionalSubTitleTextView = (TextView) findView(R.id.professional_version_sub_title_text_view);
        professionalContainerLayout = (LinearLayout) findView(R.id.professional_version_container_layout);
        selectProfessionalButton = (Button) findView(R.id.select_professional_version_button);
    }

    @Override
    protected void initListeners() {
        SpannableStringBuilder style = new SpannableStringBuilder("若您有任何疑问请致电400-123-4567，或填写联系信息，我们将主动与您联系。填写联系方式>>");
        // The span covers the last 8 characters, which are the six-character link label plus the
        // two '>' signs, so editing the end of the sentence means changing that 8.
        int length = style.length();
        // 高亮末尾的“填写联系方式>>”
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4600")), length - 8, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        orderTextView.setText(style);
        // A tap anywhere on the sentence opens the contact form, not only a tap on the highlighted
        // part.
        orderTextView.setOnClickListener(this);

        // Cards are made visible only when data exists: with one entry only the trial card is
        // shown, and with two or more the professional card is shown as well.
        if (versions.size() > 0) {
            VersionBean bean = versions.get(0);
            trialTitleTextView.setText(bean.getTitle());
            trialSubTitleTextView.setText(bean.getSubTitle());
            // Each content line becomes one inflated row, and the row's circle is tinted according
            // to its index.
            for (int i = 0; i < bean.getContent().size(); i++) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_version_description, null, false);
                ImageView imageView = (ImageView) layout.findViewById(R.id.circle_image_view);
                imageView.setColorFilter(getCircleColor(i));
                ((TextView) layout.findViewById(R.id.content_text_view)).setText(bean.getContent().get(i));
                trialContainerLayout.addView(layout);
            }
            selectTrialButton.setText(bean.getBtnTitle());
            selectTrialButton.setOnClickListener(this);
            trialVersionLayout.setVisibility(View.VISIBLE);
            if (versions.size() >= 2) {
                VersionBean bean2 = versions.get(1);
                professionalTitleTextView.setText(bean2.getTitle());
                professionalSubTitleTextView.setText(bean2.getSubTitle());
                for (int i = 0; i < bean2.getContent().size(); i++) {
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_version_description, null, false);
                    ImageView imageView = (ImageView) layout.findViewById(R.id.circle_image_view);
                    imageView.setColorFilter(getCircleColor(i));
                    ((TextView) layout.findViewById(R.id.content_text_view)).setText(bean2.getContent().get(i));
                    professionalContainerLayout.addView(layout);
                }
                selectProfessionalButton.setText(bean2.getBtnTitle());
                selectProfessionalButton.setOnClickListener(this);
                professionalLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks one of four colors by index modulo 4; for example, row 5 gives 5 % 4 = 1, which is
     * #F5B900.
     */
    private int getCircleColor(int i) {
        i = i % 4;
        String colorString = null;
        switch (i) {
            case 0: {
                colorString = "#58D63A";
                break;
            }
            case 1: {
                colorString = "#F5B900";
                break;
            }
            case 2: {
                colorString = "#45A9F3";
                break;
            }
            case 3: {
                colorString = "#F05151";
                break;
            }
        }
        return Color.parseColor(colorString);
    }

    /**
     * Set to false once the user confirms the trial subscription or the exit, which makes onClick
     * and onBackPressed ignore input; it becomes true again only when the subscription request
     * fails.
     */
    private boolean clickEnabled = true;

    @Override
    public void onClick(View view) {
        if (clickEnabled) {
            switch (view.getId()) {
                case R.id.order_text_view: {
                    Intent intent = new Intent(getActivity(), ContactInfoFragment.class);
                    startFragment(intent);
                    break;
                }
                case R.id.select_trial_version_button: {
                    // The confirmation text includes the trial card's displayed title, so it
                    // follows whichever description list was loaded.
                    new MaterialDialog.Builder(context)
                            .content("确定要选择星店" + trialTitleTextView.getText().toString() + "？")
                            .positiveColorRes(R.color.dominant_color)
                            .positiveText(R.string.confirm)
                            .negativeColorRes(R.color.grey_text)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    clickEnabled = false;
                                    subscribeTrialVersion();
                                }
                            })
                            .build().show();
                    break;
                }
                // The professional option only opens an introduction screen; nothing is subscribed
                // from here.
                case R.id.select_professional_version_button: {
                    Intent intent = new Intent(getActivity(), FennonixProIntroduceFragment.class);
                    startFragment(intent);
                    break;
                }
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back is always consumed: while clicks are disabled it does nothing, and otherwise
        // confirming logs out rather than returning to the previous screen.
        if (clickEnabled) {
            new MaterialDialog.Builder(context)
                    .content("确定要退出？")
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            clickEnabled = false;
                            exitToUserAccount();
                        }
                    })
                    .build().show();
        }
        return true;
    }

    // 退出登录，跳转到账号选择页面
    private void exitToUserAccount() {
        // Logs out with role argument 1 and then resets the stored session values; NEW_TASK
        // together with CLEAR_TASK empties the existing task, so the account screen is left as its
        // only activity.
        logoutWithoutSplash(1);
        clearUserSession();
        Intent intent = new Intent(getActivity(), UserAccountControlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // 登出，不跳转到闪屏界面
    private void logoutWithoutSplash(int loginRole) {
        // Sends the logout request, clears the session, sends TCP request 2 and posts internal
        // notification 1; unlike logoutAndRestart, it does not open the splash screen.
        requestLogout(loginRole);
        SessionCleaner.clear(context);
        CommonUtils.sendTcpRequest(2, null);
        CommonUtils.postInterNotify(1);
    }

    // 切换角色
    private void switchRole() {
        // Both preference flags are written before logout: the kick-off status keyed by the sales
        // id is reset to false, and switch_role_ing is set to true.
        PreferenceUtils.put(context, CommonUtils.getSalesId(context) + "_kick_off_status", false);
        PreferenceUtils.put(context, "switch_role_ing", true);
        logoutAndRestart(1);
    }

    // 登出，跳转到闪屏界面
    private void logoutAndRestart(int loginRole) {
        requestLogout(loginRole);
        SessionCleaner.clear(context);
        CommonUtils.sendTcpRequest(2, null);
        restartToSplash();
    }

    // 清除用户登录信息
    private void clearUserSession() {
        // Resets the cached user, privilege and role values to an empty string, 0L for the
        // privilege cache or 0 for the role flags, and sets the supplier id to 0L.
        PreferenceUtils.put(context, "is_user_exit", true);
        PreferenceUtils.put(context, "sales_bean_data", "");
        PreferenceUtils.put(context, "current_user_info", "");
        PreferenceUtils.put(context, "privilege_values_cache", 0L);
        PreferenceUtils.put(context, "offline_privilege_change_cache", "");
        PreferenceUtils.put(context, "current_login_role_issales_manager", 0);
        PreferenceUtils.put(context, "current_login_role_issales_boss", 0);
        PreferenceUtils.put(context, "current_login_role_detail", 0);
        app.setSupplierId(0L);
    }

    // 跳转到闪屏页面
    private void restartToSplash() {
        CommonUtils.sendTcpRequest(2, null);
        // Every activity except the trial-order host is finished, and then the splash screen is
        // started with status 2 and a cleared task.
        app.finishAllActivityBeside(TrialOrderControlActivity.class.getSimpleName());
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("status", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Unregistering before finish stops further response events from reaching this fragment.
        EventBus.getDefault().unregister(this);
        finish();
    }

    private void requestLogout(int loginRole) {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        // The loginRole key is always sent as 1; the argument only decides whether type=1 is
        // added, and any nonzero value adds it.
        params.put("loginRole", String.valueOf(1));

        if (loginRole != 0) {
            params.put("type", String.valueOf(1));
        }
        sendHttpRequest(params, UserHttpAction.LOG_OUT);
    }

    private void subscribeTrialVersion() {
        subscribeDialog = new MaterialDialog.Builder(context)
                .content(R.string.app_loading)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        subscribeDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        // The supplier id held by the app object is sent as its decimal string.
        params.put("supplierId", String.valueOf(app.getSupplierId()));
        sendHttpRequest(params, UserHttpAction.SUBSCRIBE_LITE_PRODUCT);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage resp) {
        // Only SUBSCRIBE_LITE_PRODUCT responses that the base class did not handle reach here;
        // success switches role and restarts, while failure enables clicks again and shows a toast
        // from the response, with a default text as fallback.
        if (!super.onReceiveHttpResponseEvent(resp)) {
            if (UserHttpAction.SUBSCRIBE_LITE_PRODUCT.equals(resp.actionEnum)) {
                if (subscribeDialog != null) {
                    subscribeDialog.dismiss();
                    subscribeDialog = null;
                }
                if (resp.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    switchRole();
                } else {
                    clickEnabled = true;
                    CommonUtils.showHttpResponseToastWithMessage(context, resp, "操作失败！请稍后再试...");
                }
            }
        }
        // Returns true for every event, whether or not its action matched.
        return true;
    }
}
