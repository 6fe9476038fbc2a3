/*
 * Collects a shipment tracking number, typed or scanned, and a logistics company chosen on
 * SelectLogisticsCompanyActivity, then submits them for orderId as a SHIP_GOODS request. The
 * company choice and the scan both return through onActivityResult. The reply arrives in
 * onReceiveHttpResponseEvent, which on success returns RESULT_OK with the order id under data and
 * closes the screen.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.LogisticCompanyVo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 填写发货单页面
 *
 */
public class FillShipGoodsFormActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike>
        implements View.OnClickListener {

    private EditText shipGoodsNoEdit;
    private TextView logisticsCompanyLabel;
    private ImageView scanBanner;
    private Button okButton;
    private MaterialDialog loadingDialog;
    /**
     * Read with Bundle.getLong. A missing key leaves it null; a key holding a non-long value
     * yields 0.
     */
    private Long orderId;
    /**
     * Set only by the company picker's result; submitting requires it.
     */
    private LogisticCompanyVo selectedCompany;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fill_goods_form;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("order_id_key")) {
            orderId = intent.getExtras().getLong("order_id_key");
        }
    }

    @Override
    protected void initData() {
        shipGoodsNoEdit = (EditText) findViewById(R.id.ship_goods_no);
        logisticsCompanyLabel = (TextView) findViewById(R.id.logistics_company_label_text_view);
        okButton = (Button) findViewById(R.id.ok_button);
        scanBanner = (ImageView) findViewById(R.id.scann_banner_iv);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Returns false when the base class did not claim the event, even after handling
        // SHIP_GOODS, and true when it did.
        if (!super.onReceiveHttpResponseEvent(event)) {

            if (OrderHttpAction.SHIP_GOODS.equals(event.actionEnum)) {
                // The progress dialog closes on every outcome before the status is checked.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {

                    Toast.makeText(mContext, R.string.tip_network_error, Toast.LENGTH_LONG).show();
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    // A non-zero reply shows the server's errmsg when present, and a generic retry
                    // message otherwise.
                    JSONObject data = JSONObject.parseObject((String) event.obj);
                    if (data != null && !data.isEmpty() && data.containsKey("errmsg")) {
                        Toast.makeText(mContext, data.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
                    }

                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Toast.makeText(mContext, R.string.send_express_success, Toast.LENGTH_LONG).show();

                    Intent intent = new Intent();
                    // The caller receives the shipped order's id under data.
                    intent.putExtra("data", orderId);
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void initListener() {
        titleTextView.setText(getResources().getString(R.string.ship_goods));
        okButton.setOnClickListener(this);
        logisticsCompanyLabel.setOnClickListener(this);
        scanBanner.setOnClickListener(this);
    }

    /**
     * Checks run in order: tracking number, company label, selected company. The first one that
     * fails stops the submit.
     */
    private void submitShipGoods() {

        String shipGoodsNo = shipGoodsNoEdit.getText().toString().trim();
        if (TextUtils.isEmpty(shipGoodsNo)) {
            ToastUtils.showToast(mContext, R.string.input_ship_goods_no_hint);
            return;
        }

        String logisticsCompanyStr = logisticsCompanyLabel.getText().toString().trim();
        // An empty company label ends the submit silently, with no toast, before selectedCompany
        // is checked.
        if (TextUtils.isEmpty(logisticsCompanyStr)) {
            return;
        }

        if (selectedCompany == null) {
            ToastUtils.showToast(mContext, R.string.input_logistics_company_label);
            return;
        }

        // The dialog is reused until the reply or onStop drops it.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext).title(R.string.waiting_hint).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("orderId", String.valueOf(orderId));
        // The company's display text and id are both sent with the trimmed tracking number.
        params.put("expressCompany", selectedCompany.getText());
        params.put("expressCode", shipGoodsNo);
        params.put("expressId", selectedCompany.getId());
        params.put("token", mApp.getLoginBean().getToken());

        sendHttpRequest(params, OrderHttpAction.SHIP_GOODS);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {

            if (12239 == requestCode) {

                if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                    // The picker returns a LogisticCompanyVo under data; its text fills the label.
                    selectedCompany = (LogisticCompanyVo) data.getExtras().getSerializable("data");
                    logisticsCompanyLabel.setText(selectedCompany.getText());

                }
            } else if (3 == requestCode) {
                //扫描结果
                if (data != null
                        && data.getExtras() != null
                        && data.getExtras().containsKey("data")) {
                    // A scan result under data fills the tracking field; an empty scan leaves the
                    // field as it was.
                    String scanResult = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(scanResult)) {
                        shipGoodsNoEdit.setText(scanResult);
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.ok_button:
                submitShipGoods();
                break;
            case R.id.logistics_company_label_text_view:
                Intent selectIntent = new Intent(mContext, SelectLogisticsCompanyActivity.class);
                startActivityForResult(selectIntent, 12239);
                break;
            case R.id.scann_banner_iv:
                //扫描二维码
                Intent intent = new Intent(this, ZxingCaptureActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("status", 1);
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the dialog, so the next submit builds a fresh one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
