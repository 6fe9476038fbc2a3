/*
 * Lets a user join a store by typing an invite code or scanning one, and links to a web guide for
 * getting a code. The confirm button and a successful scan both call submitInviteCode. It sends a
 * STORE_INFO request with the code and token and also puts the code in the event bundle under
 * "scanCode". onEventReceived closes the progress dialog and shows a toast when that request
 * fails. Back presses open a confirm dialog whose confirm button sends an onUserExit event.
 */
package com.brivinex.eke.activity.view.fragment.SalesStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.WebViewActivity;
import com.brivinex.eke.activity.controller.ZxingCaptureActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseTitleActivityFragment;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseEventMessage;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @finish 门店邀请码
 */
public class StoreInviteCodeFragment extends BaseTitleActivityFragment<GuideAppLike> {

    private TextView  joinStoreTextView;
    private EditText  inviteCodeEditText;
    private Button    confirmButton;
    private TextView  getInviteCodeTextView;

    private String    inviteCode;
    private long      clickIntervalMillis;
    private long      lastClickTime;

    private MaterialDialog exitDialog;

    public StoreInviteCodeFragment() {
        clickIntervalMillis = 2000;
        lastClickTime = 0;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register_to_store;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater) {
        joinStoreTextView = (TextView) view.findViewById(R.id.join_store_text_view);
        inviteCodeEditText = (EditText) view.findViewById(R.id.invite_code_edit_text);
        confirmButton = (Button) view.findViewById(R.id.confirm_button);
        getInviteCodeTextView = (TextView) view.findViewById(R.id.get_invite_code_text_view);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        // The title bar's back arrow is hidden, and onClick has no case for it.
        backImageView.setVisibility(View.INVISIBLE);
        titleTextView.setText(getResources().getString(R.string.join_store));
        joinStoreTextView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        getInviteCodeTextView.setOnClickListener(this);
    }

    @Override
    public void onEventReceived(HttpResponseEventMessage event) {
        // This handles the response to submitInviteCode; a failure shows a toast, and a success
        // gets no further handling here.
        if (UserHttpAction.STORE_INFO.equals(event.actionEnum)) {
            /** 根据邀请码查询门店信息 */
            dismissProgressDialog();
            if (event.eventType != EventStatusEnum.SUCCESS.ordinal()) {
                CommonUtils.showHttpResponseToastWithRes(context, event, R.string.tip_get_store_info_fail);
                return;
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // The dialog is built once and reused until onStop clears it.
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(context)
                    .content("你还未加入门店，确定要退出？")
                    .cancelable(true)
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        // Here the positive button is the one that exits, the reverse of the exit
                        // dialog in SalesPerfectInfoFragment.
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            notifyUserExit();
                        }
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).build();
        }
        exitDialog.show();
        // Returns true on every path, reporting the back press as handled once the dialog is
        // shown.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_button:
                inviteCode = inviteCodeEditText.getText().toString().trim();
                // A code made only of spaces trims to empty; the field is cleared and no request
                // is sent.
                if (TextUtils.isEmpty(inviteCode)) {
                    inviteCodeEditText.setText("");
                    break;
                } else {
                    submitInviteCode(inviteCode);
                }
                break;
            case R.id.join_store_text_view:
                Intent intent = new Intent(activity, ZxingCaptureActivity.class);
                Bundle bundle = new Bundle();
                // The scanner opens with type 3 in its extras and request code 1011, which
                // onActivityResult handles.
                bundle.putInt("type", 3);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1011);
                break;
            case R.id.get_invite_code_text_view:
                Intent intent2 = new Intent(context, WebViewActivity.class);
                // The guide page is opened in the in-app web view with the user's token appended
                // as a query parameter.
                intent2.putExtra("data", "https://mall.example/getSalesInviteCodeGuide.htm?token=" + app.getToken());
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * @finish 获取邀请码对应的门店信息
     * @param inviteCode 邀请码
     */
    private void submitInviteCode(String inviteCode) {
        // The progress dialog stays up until onEventReceived sees the STORE_INFO response.
        showProgressDialog();
        BaseEventMessage getStoreInfo = new BaseEventMessage();
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("code", inviteCode);
        requestMap.put("token", app.getToken());
        getStoreInfo.setHttpRequestParams(requestMap);
        Bundle bundle = new Bundle();
        // The code also goes into the event bundle under "scanCode", the same key
        // SalesBindStoreFragment reads from its arguments.
        bundle.putString("scanCode", inviteCode);
        getStoreInfo.setBundle(bundle);
        getStoreInfo.setActionEnum(UserHttpAction.STORE_INFO);
        sendRequest(getStoreInfo);
    }

    /**
     * @finish 通知用户退出
     */
    private void notifyUserExit() {
        BaseEventMessage event = new BaseEventMessage();
        event.setMethodName("onUserExit");
        sendRequest(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1011: // 门店邀请码相关
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle=data.getExtras();
                    // The scanner returns the code under "data"; if the code or app is null, no
                    // request is sent.
                    inviteCode = bundle.getString("data");
                    if (inviteCode != null && app != null) {
                        submitInviteCode(inviteCode);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed and dropped on stop, so the next back press builds a fresh one.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }
}
