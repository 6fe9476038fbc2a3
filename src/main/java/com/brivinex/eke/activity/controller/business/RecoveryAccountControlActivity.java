/*
 * Runs account recovery, starting at FindPasswordStepAFragment, and forwards the
 * verification-code, image-code and modify-password responses to onActivityResult. A successful
 * password change also rewrites the stored user record and closes the activity with result code
 * 1014.
 */
package com.brivinex.eke.activity.controller.business;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.view.fragment.RecoveryAccount.FindPasswordStepAFragment;
import com.brivinex.eke.activity.view.widget.onemulti.activity.BaseOneMultiActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecoveryAccountControlActivity extends BaseOneMultiActivity<GuideAppLike> {
    @Override
    protected Class getFragmentClass() {
        return FindPasswordStepAFragment.class;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Only acts when the base handler returns false, and always returns true.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (UserHttpAction.GET_MODIFY_PASSWORD_SMS_VERIFY_CODE.equals(message.actionEnum)) {
                onActivityResult(message);
            } else if (UserHttpAction.GET_MODIFY_PASSWORD_VOICE_VERIFY_CODE.equals(message.actionEnum)) {
                onActivityResult(message);
            } else if (UserHttpAction.MODIFY_PASSWORD.equals(message.actionEnum)) {
                onActivityResult(message);
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The new password is read from the message Bundle, not the response body, so
                    // the request must have put it under "password".
                    String password = message.getData().getString("password");
                    String userInfo = PreferenceUtils.getString(mContext, "current_user_info");
                    // The saved record under "current_user_info" is rewritten only when one
                    // exists. With no stored user the password is not saved, but the activity
                    // still sets its result and finishes.
                    if (!TextUtils.isEmpty(userInfo)) {
                        LoginBean loginBean = JSONObject.parseObject(userInfo, LoginBean.class);
                        loginBean.setPassword(password);
                        PreferenceUtils.putString(mContext, "current_user_info", JSONObject.toJSONString(loginBean));
                    }
                    setResult(1014);
                    finish();
                }
            } else if (UserHttpAction.GET_IMAGE_AUTH_CODE.equals(message.actionEnum)) {
                onActivityResult(message);
            }
        }
        return true;
    }
}
