/*
 * Edits one profile text field chosen by the type extra, validates it and sends it to one of three
 * update actions. initData sets the title, hint and input type from type and pre-fills the old
 * value. save picks the request. The response handler clears the saving flag and, on success,
 * calls saveResult, which writes the returned data into the cached profile JSON in preferences
 * before the screen finishes with RESULT_OK. The saving flag stops repeat taps from sending a
 * second request while one is pending.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.BossInfo;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesManagerInfo;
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
 * 修改个人资料的单项文字。extras：type 1 昵称、2 真实姓名、3 手机号（导购）、4 老板/经理姓名；data 当前值。
 * 保存成功后更新本地缓存的资料，以 RESULT_OK 返回。
 */
public class UpdateUserInfoActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private EditText contentEditText;
    /**
     * A missing extra defaults to 1. Any value other than 2, 3 or 4 takes the nickname path in
     * both initData and save.
     */
    private int type;
    private String oldValue;
    /**
     * Set in save just before sending, and cleared when any of the three update responses arrives.
     */
    private boolean saving;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_user_info;
    }

    @Override
    protected void initView() {
        contentEditText = (EditText) findViewById(R.id.content_edit_text);
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", 1);
        oldValue = getIntent().getStringExtra("data");
        switch (type) {
            case 2:
                titleTextView.setText("真实姓名");
                contentEditText.setHint("请输入真实姓名");
                break;
            case 3:
                titleTextView.setText("手机号");
                contentEditText.setHint("请输入手机号");
                contentEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 4:
                titleTextView.setText("姓名");
                contentEditText.setHint("请输入姓名");
                break;
            default:
                titleTextView.setText("昵称");
                contentEditText.setHint("请输入昵称");
                break;
        }
        if (!TextUtils.isEmpty(oldValue)) {
            contentEditText.setText(oldValue);
            // Moves the cursor to the end of the pre-filled text.
            contentEditText.setSelection(oldValue.length());
        }
        rightTextView.setText(R.string.save_txt);
        rightTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        rightTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                hidenSoftInput();
                finish();
                break;
            case R.id.right_text_view:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        String value = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            // The hint text doubles as the empty-input message.
            Toast.makeText(mContext, contentEditText.getHint(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked after trimming the ends. "138 0000 0000" is 13 characters, so
        // it is rejected.
        if (type == 3 && value.length() != 11) {
            Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // An unchanged value closes the screen without a request and without RESULT_OK, so the
        // caller sees a cancel.
        if (value.equals(oldValue)) {
            finish();
            return;
        }
        // This check comes after validation, so invalid input still gets its toast while a request
        // is pending.
        if (saving) {
            return;
        }
        saving = true;
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        switch (type) {
            case 2:
                params.put("realName", value);
                sendHttpRequest(params, UserHttpAction.UPDATE_SALES_INFO);
                break;
            case 3:
                params.put("phone", value);
                sendHttpRequest(params, UserHttpAction.UPDATE_SALES_INFO);
                break;
            case 4:
                // For type 4 the stored role detail picks the endpoint. A value of 5 sends name to
                // SALES_MANAGER_UPDATE_INFO; any other value sends bossName to BOSS_UPDATE_INFO.
                // saveResult later uses the answering action to choose which cache to update.
                if (PreferenceUtils.getInt(mContext, "current_login_role_detail") == 5) {
                    params.put("name", value);
                    sendHttpRequest(params, UserHttpAction.SALES_MANAGER_UPDATE_INFO);
                } else {
                    params.put("bossName", value);
                    sendHttpRequest(params, UserHttpAction.BOSS_UPDATE_INFO);
                }
                break;
            // Covers type 1 and unknown types by sending name to UPDATE_SALES_INFO.
            default:
                params.put("name", value);
                sendHttpRequest(params, UserHttpAction.UPDATE_SALES_INFO);
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (UserHttpAction.UPDATE_SALES_INFO.equals(event.actionEnum)
                    || UserHttpAction.BOSS_UPDATE_INFO.equals(event.actionEnum)
                    || UserHttpAction.SALES_MANAGER_UPDATE_INFO.equals(event.actionEnum)) {
                // Cleared on success and failure alike, so a failed save can be retried.
                saving = false;
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The caches are written before finish, so a caller reacting to RESULT_OK
                    // reads the updated data.
                    saveResult(event);
                    hidenSoftInput();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    if (json != null && json.containsKey("errmsg")) {
                        Toast.makeText(mContext, json.getString("errmsg"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.tip_perfect_info_fail, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, R.string.tip_network_error, Toast.LENGTH_LONG).show();
                }
            }
        }
        return true;
    }

    /**
     * 把服务端返回的资料写回本地缓存（导购 sales_bean_data，老板同在 sales_bean_data，经理 sales_manager_data）。
     */
    private void saveResult(HttpResponseEventMessage event) {
        // A null parse leaves every cache untouched, yet the caller still receives RESULT_OK.
        JSONObject json = JSONObject.parseObject((String) event.obj);
        if (json == null) {
            return;
        }
        if (UserHttpAction.UPDATE_SALES_INFO.equals(event.actionEnum)) {
            // The whole response is parsed as a SalesBean, but only its sales part is copied into
            // the cached bean; the other parts are kept.
            SalesBean update = JSONObject.parseObject((String) event.obj, SalesBean.class);
            SalesBean salesBean = CommonUtils.getSalesBean(mContext);
            if (salesBean != null && update != null && update.getSales() != null) {
                salesBean.setSales(update.getSales());
                PreferenceUtils.putString(mContext, "sales_bean_data", JSONObject.toJSONString(salesBean));
            }
        } else if (UserHttpAction.BOSS_UPDATE_INFO.equals(event.actionEnum)) {
            // The cached boss is replaced only when the response contains a boss key.
            if (json.containsKey("boss")) {
                BossInfo boss = JSONObject.parseObject(json.getString("boss"), BossInfo.class);
                SalesBean salesBean = CommonUtils.getSalesBean(mContext);
                if (salesBean != null) {
                    salesBean.setBoss(boss);
                    PreferenceUtils.putString(mContext, "sales_bean_data", JSONObject.toJSONString(salesBean));
                }
            }
        } else if (json.containsKey("salesManager")) {
            SalesManagerInfo salesManager = JSONObject.parseObject(json.getString("salesManager"), SalesManagerInfo.class);
            LoginBean bean = CommonUtils.getSalesManagerInfo(mContext);
            if (bean != null) {
                bean.setSalesManager(salesManager);
                PreferenceUtils.putString(mContext, "sales_manager_data", JSONObject.toJSONString(bean));
            }
        }
    }
}
