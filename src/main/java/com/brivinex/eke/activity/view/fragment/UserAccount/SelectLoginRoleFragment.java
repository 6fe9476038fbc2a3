/*
 * Offers an admin tile and a salesperson tile to a user whose username and password arrived as
 * arguments, and repeats the login with the chosen role. Each tap builds a ROLE_LOGIN request from
 * the stored credentials, the role code and device details, then dispatches it. onHttpResponse
 * closes the progress dialog and shows a toast on failure. Back press replaces this screen with
 * SignInOrUpFragment.
 */
package com.brivinex.eke.activity.view.fragment.UserAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.model.vo.OneMultiEvent;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.onemulti.b;

import java.util.HashMap;
import java.util.Map;

public class SelectLoginRoleFragment extends BaseTitleMultiFragment<GuideAppLike> {

    private String username;
    private String password;
    /**
     * Used only to pick the code the admin tile sends.
     */
    private int loginRole;//2 业务员， 5 管理员主账号

    @Override
    protected void initData() {
        // The arguments are required: this method does not check them for null.
        Bundle bundle = getArguments();
        username = bundle.getString("username");
        password = bundle.getString("password");
        loginRole = bundle.getInt("loginRole", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_login_role;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        titleTextView.setText(R.string.select_role);

        findView(R.id.select_admin_rl).setOnClickListener(this);
        findView(R.id.select_sale_rl).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                break;
            case R.id.select_admin_rl:
                // The admin tile sends 5 only when the caller passed loginRole 5, and 1 otherwise;
                // the salesperson tile always sends 2.
                if (loginRole == 5) {
                    loginWithRole(5);
                } else {
                    loginWithRole(1);
                }
                break;
            case R.id.select_sale_rl:
                loginWithRole(2);
                break;
            default:
        }
    }

    private void loginWithRole(int role) {
        showProgressDialogById(R.string.logging_in, false);
        OneMultiEvent event = new OneMultiEvent();
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);//登录用户名
        // The password is sent exactly as it arrived in the arguments.
        params.put("password", password);//登录密码
        params.put("loginRole", String.valueOf(role));//1 商家登录，2业务员登录
        params.put("", String.valueOf(false));

        params.put("clientType", String.valueOf(CommonUtils.getDeviceType(context)));
        //客户端版本号
        params.put("", AndroidUtils.getVersionName(context));
        // The push token comes from the "push_token_id" preference and may be missing.
        params.put("androidToken", PreferenceUtils.getString(context, "push_token_id")); //推送token

        event.setHttpRequestParams(params);

        Bundle bundle = new Bundle();
        // The bundle gives the receiver login_type 1 and the credentials alongside the request.
        bundle.putInt("login_type", 1);
        bundle.putString("username", username);
        bundle.putString("password", password);
        event.setBundle(bundle);
        event.setActionEnum(UserHttpAction.ROLE_LOGIN);
        dispatchEvent(event);
    }

    /**
     * 网络请求结果返回
     *
     * @param eventMessage 返回的事件消息
     */
    @Override
    public void onHttpResponse(HttpResponseEventMessage eventMessage) {
        if (UserHttpAction.ROLE_LOGIN.equals(eventMessage.actionEnum)) {
            dismissProgressDialog();
            // Success needs no action here; only a failure shows a toast.
            if (eventMessage.eventType != EventStatusEnum.SUCCESS.ordinal()) {
                CommonUtils.showHttpResponseToastWithRes(context, eventMessage, R.string.tip_login_in_fail);
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        Intent intent = new Intent(getActivity(),SignInOrUpFragment.class);
        // Flags come from b.a. The new screen starts, this one finishes, and returning true stops
        // the default back handling.
        intent.setFlags(b.a);
        startFragment(intent);
        finish();
        return true;
    }

}
