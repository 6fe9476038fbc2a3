/*
 * Shows a supplier's invite screen: it requests invite data with the session token, then fills in
 * a summary and one row per category from the JSON reply. initListeners sends the request.
 * onReceiveHttpResponseEvent parses the matching reply and passes it to showInviteInfo, which
 * stores three URLs in fields that onClick reads later. Until that reply has been shown, the URL
 * fields stay null, so the invite buttons pass null links to the share screen.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 邀请注册 供应商版
 */

public class InviteRegisterFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    private LinearLayout infoLayout;
    private TextView rewardTextView;
    private Button agentButton;
    private Button friendButton;
    /**
     * Sales name read once in initData and sent as the "name" extra with either invite link.
     */
    private String salesName; // 名称用于分享
    /**
     * Page opened by the exchange link, and only when non-empty.
     */
    private String benefitUrl;
    private String friendUrl;
    private String agentUrl;
    private TextView inviteInfoTextView;
    private TextView exchangeTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_register;
    }

    @Override
    protected void initData() {
        salesName = CommonUtils.getSalesBean(context).getSales().getName();
    }

    @Override
    protected void initViews() {
        // 邀请信息布局
        infoLayout = findView(R.id.info_layout);
        rewardTextView = findView(R.id.show_reward_text_view);
        agentButton = findView(R.id.agent_button);
        friendButton = findView(R.id.friend_button);
        inviteInfoTextView = findView(R.id.invite_info_text_view);
        exchangeTextView = findView(R.id.exchange_text_view);

        View dashViewTop = findView(R.id.dash_view_top);
        // Software layers make these two views draw without hardware acceleration; other views
        // keep their default layer.
        dashViewTop.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        View dashViewCenter = findView(R.id.dash_view_center);
        dashViewCenter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("邀请注册");
        // setFlags replaces every paint flag with the underline flag instead of adding it, so
        // flags set earlier on this paint are cleared.
        rewardTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The fragment itself is the listener, so every click arrives in onClick and is routed by
        // view id.
        rewardTextView.setOnClickListener(this);
        agentButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);

        // 请求邀请信息 - 所需的邀请链接
        requestInviteCode();
    }

    private void showInviteInfo(JSONObject info) {
        benefitUrl = info.getString("benefitUrl");
        friendUrl = info.getString("inviteFriendUrl");
        agentUrl = info.getString("inviteAgentUrl");
        try {
            // utf-8解码 邀请链接
            friendUrl = URLDecoder.decode(friendUrl, "utf-8");
            agentUrl = URLDecoder.decode(agentUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int registerCount = info.getIntValue("registerCount");
        int agentCount = info.getIntValue("agentCount");
        String inviteInfo = "";
        // Builds the summary, with missing keys read as 0 by getIntValue: 3 friends and 0 agents
        // gives "invited 3 friends", 0 and 2 gives "invited 2 agents", and 3 and 2 gives a total
        // of 5 with the split; 0 and 0 leaves the string empty.
        if (registerCount > 0 && agentCount == 0) {
            inviteInfo = "您已经邀请了" + registerCount + "个朋友";
        } else if (registerCount == 0 && agentCount > 0) {
            inviteInfo = "您已经邀请了" + agentCount + "个代理";
        } else if (registerCount > 0 && agentCount > 0) {
            inviteInfo = "您共计邀请了" + (registerCount + agentCount)
                    + "个商户，其中" + agentCount + "个代理" + registerCount + "个是朋友";
        }

        // With no invitations the summary and exchange views are left untouched, and the exchange
        // link never gets a click listener.
        if (!TextUtils.isEmpty(inviteInfo)) {
            inviteInfoTextView.setText(inviteInfo);
            inviteInfoTextView.setVisibility(View.VISIBLE);

            exchangeTextView.setVisibility(View.VISIBLE);
            exchangeTextView.setOnClickListener(this);
            exchangeTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        JSONArray invitePageInfo = info.getJSONArray("invitePageInfo");

        LayoutInflater inflater = LayoutInflater.from(context);
        // Adds one row per invitePageInfo entry, showing its cnName and count; rows are appended
        // to infoLayout and earlier ones are not removed.
        for (int i = 0; i < invitePageInfo.size(); i++) {
            JSONObject invite = invitePageInfo.getJSONObject(i);
            String cnName = invite.getString("cnName");// 名称
            int count = invite.getIntValue("count");// 数量

            // Inflating with attachToRoot false applies infoLayout's layout params without
            // attaching the row; addView below attaches it.
            View view = inflater.inflate(R.layout.item_invite_register_info, infoLayout, false);

            TextView nameTextView = view.findViewById(R.id.name_text_view);
            nameTextView.setText(cnName);
            TextView countTextView = view.findViewById(R.id.count_text_view);
            countTextView.setText(String.valueOf(count));

            infoLayout.addView(view);
        }
    }

    private void requestInviteCode() {
        // The loading dialog opened here is closed in onReceiveHttpResponseEvent when the matching
        // reply arrives, whether it succeeded or failed.
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, UserHttpAction.GET_SUPPLIER_INVITE_CODE);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class sees every event first; when it reports the event as handled, nothing
        // here runs.
        if (super.onReceiveHttpResponseEvent(event)) {
            return true;
        }

        if (UserHttpAction.GET_SUPPLIER_INVITE_CODE.equals(event.actionEnum)) {
            dismissLoadingDialog();
            // eventType holds an ordinal, so success is tested against SUCCESS.ordinal(); on
            // success the body is a JSON string parsed with fastjson.
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject jsonObject = JSON.parseObject((String) event.obj);
                showInviteInfo(jsonObject);
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
        }
        // Returns true for every event, including replies for other actions.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view: {
                goBack();
                break;
            }
            case R.id.show_reward_text_view: {
                showHelpDialog();
                break;
            }
            // The agent and friend buttons open the same share screen with request code 0 and
            // differ only in which decoded link goes in "data".
            case R.id.agent_button: {// 邀请代理
                Intent intent = new Intent(getActivity(), InviteRegisterShareFragment.class);
                intent.putExtra("data", agentUrl);
                intent.putExtra("name", salesName);
                launchActivityForResult(intent, 0);
                break;
            }
            case R.id.friend_button: {// 邀请朋友
                Intent intent = new Intent(getActivity(), InviteRegisterShareFragment.class);
                intent.putExtra("data", friendUrl);
                intent.putExtra("name", salesName);
                launchActivityForResult(intent, 0);
                break;
            }
            case R.id.exchange_text_view: {
                // Does nothing when the reply gave no benefit URL.
                if (!TextUtils.isEmpty(benefitUrl)) {
                    Intent intent = new Intent(context, WebViewUIActivity.class);
                    intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
                    intent.putExtra("data", benefitUrl);
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    private void showHelpDialog() {
        // A new help dialog is built on each tap of the reward text; its close text dismisses it.
        final Dialog dialog = new Dialog(context, R.style.pop_window_dialog);

        View dialogView = View.inflate(context, R.layout.dialog_invite_register_help, null);
        dialogView.findViewById(R.id.close_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 85% of the screen, truncated to an int: for example, 1080 pixels gives 918.
        // The dialog is centred, and the attributes are applied after setContentView.
        params.width = (int) (AndroidUtils.getScreenWidth(context) * 0.85);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        dialog.show();
    }
}
