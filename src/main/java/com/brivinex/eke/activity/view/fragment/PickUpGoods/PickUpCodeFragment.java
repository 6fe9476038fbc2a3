/*
 * Submits a store pickup code that is typed into a grid of cells, scanned by camera, or passed in
 * as the "data" argument. All three paths end in submitPickUpCode, which sends the code with the
 * token as a PICK_UP_SCAN request. onEventReceived then reports a network failure by toast, or a
 * non-zero result through a dialog with the server's errmsg. A code passed as an argument is
 * submitted once in onActivityCreated, after initData has set autoSubmitEnabled; a successful
 * response clears that flag.
 */
package com.brivinex.eke.activity.view.fragment.PickUpGoods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ZxingCaptureActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.view.widget.gridpassword.GridPasswordView;
import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseTitleActivityFragment;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseEventMessage;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

public class PickUpCodeFragment extends BaseTitleActivityFragment<GuideAppLike> {

    private TextView scanPickUpCodeTextView;
    private Button pickUpCodeButton;
    private GridPasswordView codePasswordView;

    private String pickUpCode;
    /**
     * True only when the arguments carried a code; cleared after a successful PICK_UP_SCAN
     * response.
     */
    private boolean autoSubmitEnabled;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pick_up_goods;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater) {
        pickUpCodeButton = (Button) view.findViewById(R.id.pick_up_code_bt);
        scanPickUpCodeTextView = (TextView) view.findViewById(R.id.scan_pick_up_code_tv);
        codePasswordView = (GridPasswordView) view.findViewById(R.id.code_pwdv);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Auto-submit is enabled only when a code was passed in. A menu opens this page with no
        // extras at all, so getArguments() may be null.
        if (bundle != null && bundle.containsKey("data")) {
            pickUpCode = bundle.getString("data");
            autoSubmitEnabled = true;
        }
    }

    @Override
    protected void initListeners() {
        titleTextView.setText(getResources().getString(R.string.take_goods));
        pickUpCodeButton.setOnClickListener(this);
        scanPickUpCodeTextView.setOnClickListener(this);
        codePasswordView.showSoftInput();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initData, so pickUpCode and the flag are already set. The request is sent
        // first, then the grid is filled so the user can see the code.
        if (!TextUtils.isEmpty(pickUpCode) && autoSubmitEnabled) {
            submitPickUpCode(pickUpCode);
            codePasswordView.setPassword(pickUpCode);
        }
    }

    @Override
    public void onEventReceived(HttpResponseEventMessage event) {
        if (OrderHttpAction.PICK_UP_SCAN.equals(event.actionEnum)) {
            dismissProgressDialog();
            // Called for every PICK_UP_SCAN response, before the status-specific branches below.
            CommonUtils.showHttpResponseToastWithRes(context, event, R.string.tip_pick_up_scan_code_error);
            if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                ToastUtils.showToast(context.getApplicationContext(), R.string.network_error);
            } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                JSONObject preResultVo = JSONObject.parseObject((String) event.obj);
                if (preResultVo != null && preResultVo.containsKey("errmsg")) {
                    String errorMessage = preResultVo.getString("errmsg");
                    new MaterialDialog.Builder(context)
                            .content(errorMessage)
                            .cancelable(true)
                            .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
                            .build().show();
                } else {
                    ToastUtils.showToast(context, R.string.tip_pick_up_scan_code_error);
                }
            } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // Clearing the flag keeps onActivityCreated from submitting the argument code
                // again.
                autoSubmitEnabled = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view: {
                activity.onBackPressed();
                break;
            }
            case R.id.pick_up_code_bt: {
                String code = codePasswordView.getPassWord();
                // Codes shorter than 5 characters are rejected here; for example, "1234" shows the
                // hint toast and "12345" is sent.
                if (TextUtils.isEmpty(code) || code.length() < 5) {
                    ToastUtils.showToast(context.getApplicationContext(), R.string.order_code_empty_hint);
                } else {
                    submitPickUpCode(code);
                }
                break;
            }
            case R.id.scan_pick_up_code_tv: {
                Intent openCameraIntent = new Intent(activity, ZxingCaptureActivity.class);
                openCameraIntent.putExtra("type", 4);
                openCameraIntent.putExtra("status", 2);
                // onActivityResult matches this same request code 1046 to pick out the scan
                // result.
                startActivityForResult(openCameraIntent, 1046);
                break;
            }
            default: {
                break;
            }
        }
    }

    private void submitPickUpCode(String code) {
        showProgressDialog(R.string.app_loading);
        BaseEventMessage eventMessage = new BaseEventMessage();
        Map<String, Object> params = new HashMap<>();
        params.put("token", app.getToken());
        // The entered or scanned code is sent with the "fennonix" prefix added.
        params.put("pickUpCode", "fennonix" + code);
        eventMessage.setHttpRequestParams(params);
        eventMessage.setActionEnum(OrderHttpAction.PICK_UP_SCAN);
        sendRequest(eventMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1046: {
                // Only a RESULT_OK result is read. Its "data" extra is submitted like a typed
                // code, but without the 5-character check.
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getExtras().getString("data");
                    submitPickUpCode(result);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
