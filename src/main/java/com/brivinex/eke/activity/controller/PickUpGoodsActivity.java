/*
 * Lets the user type or scan a pick-up code, submits it with the session token, and handles the
 * HTTP response events that arrive through EventBus. Typed codes pass a length check in onClick.
 * Scanned codes come back from the capture screen through onActivityResult under request code
 * 1046. Both kinds go through submitPickUpCode, which shows the shared loading dialog and sends a
 * PICK_UP_SCAN request. The response handler closes that dialog, then shows a toast on network
 * failure, the server's errmsg in a dialog on an error code, or acts on the success body for the
 * matching action.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.view.widget.gridpassword.GridPasswordView;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickUpGoodsActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private static final String TAG = PickUpGoodsActivity.class.getSimpleName();


    private Button pickUpCodeButton;//提货码提交

    private GridPasswordView passwordView;//提货码

    /**
     * Built lazily in submitPickUpCode. It is dismissed and set to null when a response for either
     * action arrives, and in onStop, so null means no loading dialog is on screen.
     */
    private MaterialDialog loadingDialog;//加载框


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick_up_goods;
    }

    @Override
    protected void initView() {

    }

    /**
     * Both the submit button and the scan text view send clicks to this activity's onClick;
     * initInput prepares the code grid before the user can type.
     */
    @Override
    protected void initData() {
        titleTextView.setText(getResources().getString(R.string.take_goods));
        pickUpCodeButton = (Button) findViewById(R.id.pick_up_code_bt);
        pickUpCodeButton.setOnClickListener(this);
        findViewById(R.id.scan_pick_up_code_tv).setOnClickListener(this);

        passwordView = (GridPasswordView) findViewById(R.id.code_pwdv);
        passwordView.initInput();
    }

    @Override
    protected void initListener() {

    }

    /**
     * With POSTING the handler runs on whatever thread posts the event; the base class gets the
     * first look at it.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // True means the base class claimed the event, so nothing below runs and true is passed
        // on.
        boolean eventOwner = super.onReceiveHttpResponseEvent(event);
        if (eventOwner) return true;
        else {
            if (OrderHttpAction.PICK_UP_ORDER.equals(event.actionEnum)) {// 提货码
                // The dialog is closed before branching on eventType so it goes away on failure,
                // error code and success alike. Nulling it makes the next submit build a fresh
                // one.
                if (loadingDialog !=null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // eventType holds an ordinal of EventStatusEnum, so each case is compared by
                // ordinal.
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {// 网络请求失败
                    ToastUtils.showToast(mContext.getApplicationContext(), R.string.network_error);
                }else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()
                        ) {// 返回错误码
                    // The response body is the JSON string in event.obj; if it lacks an errmsg
                    // key, nothing is shown.
                    JSONObject jsonObj = JSONObject.parseObject((String) event.obj);
                    if(jsonObj != null && jsonObj.containsKey("errmsg")) {
                        String errmsg = jsonObj.getString("errmsg");
                          //弹出错误信息
                        new MaterialDialog.Builder(mContext)
                                .content(errmsg)
                                .cancelable(true)
                                .positiveColorRes(R.color.dominant_color)
                                .positiveText(R.string.confirm)
                                .build().show();
                    }
                }else if (event.eventType == EventStatusEnum.SUCCESS.ordinal() ){//成功
                    JSONObject jsonObj = JSONObject.parseObject((String)event.obj);
                    // Only a body with customerOrderId opens the order detail, passing that id
                    // under "order_id_key".
                    if (jsonObj != null && jsonObj.containsKey("customerOrderId")){
                        ToastUtils.showToast(mContext.getApplicationContext(), R.string.pick_up_goods_success);
                        String orderId = jsonObj.getString("customerOrderId");
                        Intent intent = new Intent(mContext,OrderDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id_key", orderId);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            } else if (OrderHttpAction.PICK_UP_SCAN.equals(event.actionEnum)) {// 扫码 提货码
                if (loadingDialog !=null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }


                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {// 网络请求失败
                    ToastUtils.showToast(mContext.getApplicationContext(), R.string.network_error);
                }else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()
                        ) {// 返回错误码
                    JSONObject jsonObj = JSONObject.parseObject((String) event.obj);
                    if(jsonObj != null && jsonObj.containsKey("errmsg")) {
                        String errmsg = jsonObj.getString("errmsg");
                        //弹出错误信息
                        new MaterialDialog.Builder(mContext)
                                .content(errmsg)
                                .cancelable(true)
                                .positiveColorRes(R.color.dominant_color)
                                .positiveText(R.string.confirm)
                                .build().show();
                    }
                }else if (event.eventType == EventStatusEnum.SUCCESS.ordinal() ){//成功
                    JSONObject jsonObj = JSONObject.parseObject((String)event.obj);
                    // An orderVo key whose value parses to null brings up a dialog with fixed
                    // text; a non-null value is not used further here.
                    if (jsonObj != null && jsonObj.containsKey("orderVo")){
                            OrderListVo orderListVo = jsonObj.getObject("orderVo", OrderListVo.class);
                        if (orderListVo == null){
                            new MaterialDialog.Builder(mContext)
                                    .content("orderVo为空")
                                    .cancelable(true)
                                    .positiveColorRes(R.color.dominant_color)
                                    .positiveText(R.string.confirm)
                                    .build().show();
                        }
                    }
                }
            }
            // False is returned for every event the base class did not claim, including those
            // handled above.
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view://返回
                finish();
                break;
            case R.id.pick_up_code_bt://提货码提交
                String  pickUpCode = passwordView.getPassWord();
                // Codes shorter than 5 characters are rejected: "1234" gives a toast and sends no
                // request.
                if (TextUtils.isEmpty(pickUpCode) || pickUpCode.length()<5){
                    ToastUtils.showToast(mContext.getApplicationContext(), R.string.order_code_empty_hint);
                    return;
                }
                //提交
                submitPickUpCode(pickUpCode);
                break;
            case R.id.scan_pick_up_code_tv://扫码
                // Opens the capture screen with type 4 and status 2; request code 1046 is matched
                // in onActivityResult.
                Intent it = new Intent(this, ZxingCaptureActivity.class);
                it.putExtra("type", 4);
                it.putExtra("status",2);
                startActivityForResult(it, 1046);
                break;
        }
    }

    private void submitPickUpCode(String pickUpCode) {
        // An existing dialog is reused, so a second submit before the first response shows the
        // same dialog again.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.loading_data)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();

        Map<String, String> param = new HashMap();
        param.put("token", mApp.getToken());
        // The fixed "fennonix" prefix goes on both typed and scanned codes, so a scanned value that
        // already carries it is sent with it twice.
        param.put("pickUpCode", "fennonix"+pickUpCode);

        // Typed and scanned codes are both sent as PICK_UP_SCAN, so their responses land in the
        // PICK_UP_SCAN branch of onReceiveHttpResponseEvent.
        sendHttpRequest(param, OrderHttpAction.PICK_UP_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1046:
                if (resultCode == RESULT_OK) {
                    // The capture screen returns the scanned text in the "data" extra; it goes
                    // through the same submit path as a typed code.
                    String qrValues = data.getExtras().getString("data");
                    submitPickUpCode(qrValues);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog once the activity leaves the screen. Because the field is nulled, a
        // later response finds null and skips the dismiss.
        if (loadingDialog !=null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
