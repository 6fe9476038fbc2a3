/*
 * Adds a new store staff member or edits an existing one, depending on the "data_type" intent
 * extra. initIntentData picks the mode and the record id. initData then either presets the first
 * role or requests the staff record. onClick validates the form through isCanConfirm and sends an
 * add or update request. Server replies arrive in onReceiveHttpResponseEvent, which packs them
 * into Message objects and calls SalesHandler.handleMessage directly, so form filling and closing
 * run on the thread that posted the event. The position field is shared state: initData, the role
 * picker and the loaded record write it, and the submit path reads it.
 */
package com.brivinex.eke.activity.controller.manage;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.ChineseLengthFilter;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.SalesManageHttpAction;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.StoreSales;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageSalesActivity extends
        BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * Zero means add mode; any other value means edit mode, which also reads the record id and
     * loads the record from the server.
     */
    private int dataType;

    // 店铺名称控件
    private TextView storeNameText;

    // 职位
    private TextView positionText;

    // 真实姓名输入
    private EditText realNameEdit;

    // 昵称
    private EditText nickNameEdit;

    // 手机号
    private EditText phoneEdit;

    // 动态码布局
    private RelativeLayout codeLayout;

    /**
     * The verification code entry sits in codeLayout, which is made visible only when an add
     * request returns code 2; an empty value is left out of both requests.
     */
    private EditText smsCodeEdit;

    // 确认按钮
    private TextView confirmButton;

    // 职位显示
    private static final String[] positions = new String[]{"店员", "店长"};

    /**
     * Id of the record being edited, read from the "data" extra only in edit mode and sent with
     * both the info request and the update request.
     */
    private int salesId;

    /**
     * A new dialog is built on every tap of the role field, so each opening starts with a fresh
     * picker.
     */
    private Dialog positionDialog;

    /**
     * Built lazily by showLoadingDialog and set back to null on dismiss, so the next show builds a
     * new one.
     */
    private MaterialDialog loadingDialog;

    private SalesHandler handler;

    /**
     * Role code sent to the server: 1 for the first entry of positions, 5 for the second. Zero
     * means no role is chosen, and isCanConfirm rejects it. In edit mode it stays zero until the
     * record arrives or the picker is used.
     */
    private int position = 0;

    /**
     * The MSG_ constants are the what codes passed to handler.obtainMessage; SalesHandler switches
     * on them.
     */
    private static final int MSG_ADD_SALES = 1;

    private static final int MSG_UPDATE_SALES = 2;

    private static final int MSG_SALES_INFO = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage_sales;
    }

    @Override
    protected void initIntentData() {
        // A missing extra gives 0, which means add mode.
        dataType = getIntent().getIntExtra("data_type", 0);
        if (dataType != 0)
            salesId = getIntent().getIntExtra("data", 0);
        // The handler is created here so it exists before initData can start a request whose reply
        // needs it.
        handler = new SalesHandler(this);
    }

    @Override
    protected void initViews() {
        storeNameText = (TextView) findViewById(R.id.ed_store_name);
        positionText = (TextView) findViewById(R.id.ed_sales_position);
        realNameEdit = (EditText) findViewById(R.id.ed_sales_name);
        nickNameEdit = (EditText) findViewById(R.id.ed_nick_name);
        phoneEdit = (EditText) findViewById(R.id.ed_phone_number);
        codeLayout = (RelativeLayout) findViewById(R.id.rl_code_layout);
        smsCodeEdit = (EditText) findViewById(R.id.ed_sms_code);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    protected void initData() {
        // Both name fields are capped by the same length filter with a limit of 20.
        realNameEdit.setFilters(new InputFilter[]{new ChineseLengthFilter(20)});
        nickNameEdit.setFilters(new InputFilter[]{new ChineseLengthFilter(20)});

        if (dataType == 0) {
            titleText.setText(getString(R.string.add_store_sales));
            positionText.setText(positions[0]);
            // Add mode starts with the first role shown and code 1, so a new member can be saved
            // without opening the picker.
            position = 1;
        } else {
            titleText.setText(getString(R.string.update_sales_info));
            confirmButton.setText(getString(R.string.save_txt));
            // Edit mode fetches the record; the fields and role are filled in when the
            // GET_SALE_INFO reply reaches SalesHandler.
            getSalesInfo();
        }

        positionText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Restricts the phone field to the ten digits and a numeric keyboard; isChinaPhoneLegal
        // then checks the number's shape on submit.
        phoneEdit.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6',
                        '7', '8', '9', '0'};
            }

            @Override
            public int getInputType() {
                return android.text.InputType.TYPE_CLASS_NUMBER;
            }
        });

        // The store name comes from the locally kept sales bean, not from the server reply.
        SalesBean bean = CommonUtils.getSalesBean(mContext);
        storeNameText.setText(bean.getStore().getName());
    }

    private void showLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.loading_data)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .cancelable(true).build();
        // The dialog can be cancelled by the user; when the info reply arrives it is dismissed
        // whether the request succeeded or not.
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen stops being visible.
        hidenSoftInput();
    }

    @Override
    public void onClick(View v) {
        String realName, nickName, phone, code;
        switch (v.getId()) {
            case R.id.back_image_view:
                hidenSoftInput();
                finish();
                break;
            case R.id.ed_sales_position:
                // 打开职位选择弹框
                showPositionDialog();
                break;
            // Both branches read the same four fields and differ only in the request sent; an
            // invalid form shows a toast and nothing is sent.
            case R.id.tv_confirm:
                // 确认按钮,分别调用新增或者编辑接口
                if (dataType == 0) {
                    if (isCanConfirm()) {
                        realName = realNameEdit.getText().toString();
                        nickName = nickNameEdit.getText().toString();
                        phone = phoneEdit.getText().toString();
                        code = smsCodeEdit.getText().toString();
                        addSales(realName, nickName, phone, position, code);
                    }
                } else {
                    if (isCanConfirm()) {
                        realName = realNameEdit.getText().toString();
                        nickName = nickNameEdit.getText().toString();
                        phone = phoneEdit.getText().toString();
                        code = smsCodeEdit.getText().toString();
                        updateSalesInfo(realName, nickName, phone, position,
                                code);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order (role, real name, nickname, phone present, phone shape), and
     * only the first failure is shown. The values are trimmed for the check only; the caller sends
     * the untrimmed text. The code field is not checked here.
     */
    public boolean isCanConfirm() {
        boolean isCan = false;
        // 获取填入的控件中的文本
        String realName = realNameEdit.getText().toString().trim();
        String nickName = nickNameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (position == 0) {
            ToastUtils.showToast(this, "请选择职位");
        } else if (TextUtils.isEmpty(realName)) {
            ToastUtils.showToast(this, "请输入姓名");
        } else if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showToast(this, "请输入昵称");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "请输入手机号");
        } else if (!isChinaPhoneLegal(phone)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
        } else {
            isCan = true;
        }
        return isCan;
    }

    /**
     * Accepts exactly 11 digits whose first two digits are 13 to 19. For example, "13" followed by
     * nine digits passes, while a 10-digit value or one starting with "12" fails. The pattern is
     * compiled again on each call.
     */
    public static boolean isChinaPhoneLegal(String str)
            throws PatternSyntaxException {
        String regExp = "^(13|14|15|16|17|18|19)\\d{9}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 获取员工信息
     */
    public void getSalesInfo() {
        // The spinner shown here is dismissed in onReceiveHttpResponseEvent when the GET_SALE_INFO
        // reply arrives, whatever its outcome.
        showLoadingDialog();

        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("salesId", String.valueOf(salesId));
        sendHttpRequest(map, SalesManageHttpAction.GET_SALE_INFO);
    }

    /**
     * 添加员工
     */
    public void addSales(String realName, String nickName, String phone, int position, String smCode) {
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("realName", realName);
        map.put("name", nickName);
        map.put("mobile", phone);
        map.put("position", String.valueOf(position));
        // The code is only added when something was entered, which needs the field to have been
        // revealed by an earlier add reply with code 2.
        if (!TextUtils.isEmpty(smCode))
            map.put("verifyCode", smCode);
        sendHttpRequest(map, SalesManageHttpAction.ADD_SALES);
    }

    /**
     * 更新员工信息
     */
    public void updateSalesInfo(String realName, String nickName,
                                String phone, int position, String smCode) {
        // Sends the same fields as addSales, except that the phone goes under the "phone" key
        // instead of "mobile" and salesId names the record.
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("realName", realName);
        map.put("name", nickName);
        map.put("phone", phone);
        map.put("position", String.valueOf(position));
        map.put("salesId", String.valueOf(salesId));
        if (!TextUtils.isEmpty(smCode))
            map.put("verifyCode", smCode);
        sendHttpRequest(map, SalesManageHttpAction.UPDATE_SALES);
    }

    // 显示职位选择弹框
    private void showPositionDialog() {
        positionDialog = new Dialog(ManageSalesActivity.this,
                R.style.pop_window_dialog);
        View v = View.inflate(ManageSalesActivity.this,
                R.layout.custom_and_titlr_layout, null);
        final View pickerView = v.findViewById(R.id.timer_picker);
        // Reuses the wheel widget, with the two role labels as its items.
        final WheelDatePicker picker = new WheelDatePicker(pickerView, true);
        picker.textSize = AndroidUtils.getScreenHeight(ManageSalesActivity.this);
        picker.setItems(positions);
        final TextView okBtn = (TextView) v.findViewById(R.id.right_tv);
        TextView cancelBtn = (TextView) v.findViewById(R.id.left_tv);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                positionDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the wheel index to a role code. Index 1 (the second label) becomes 5 and
                // any other index becomes 1, so choosing the first label stores 1.
                int tempPosition = picker.getItemWheel().getCurrentItem();
                positionText.setText(positions[tempPosition]);
                if (tempPosition == 1)
                    position = 5;
                else
                    position = 1;
                positionDialog.dismiss();
            }
        });
        okBtn.setText(R.string.confirm);
        positionDialog.setContentView(v);
        // Anchors the dialog to the bottom of the screen and stretches it to full screen width.
        Window dialogWindow = positionDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(ManageSalesActivity.this);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        positionDialog.show();
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class gets the first chance at the event; only events it does not consume are
        // handled here, and the method reports every event as handled.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (SalesManageHttpAction.ADD_SALES.equals(event.actionEnum)) {// 添加服务顾问
                Message msg = handler.obtainMessage(MSG_ADD_SALES);
                // The body is parsed before the outcome is checked because both success and
                // failure replies may carry returnCode and errmsg.
                JSONObject object = JSONObject.parseObject((String) event.obj);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (object != null && !object.isEmpty() && object.containsKey("returnCode")) {
                        msg.obj = object.getInteger("returnCode");
                        handler.handleMessage(msg);
                    } else {
                        // A success reply without a returnCode is treated as code 0, meaning the
                        // member was added, so the screen closes.
                        msg.obj = 0;
                        handler.handleMessage(msg);
                    }
                } else {
                    // On failure, errmsg is shown if present, and the handler runs only when a
                    // returnCode is present; a code of 2 here can still reveal the verification
                    // field.
                    if (object != null && !object.isEmpty() && object.containsKey("errmsg")) {
                        Toast.makeText(ManageSalesActivity.this, object.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                    if (object != null && !object.isEmpty() && object.containsKey("returnCode")) {
                        msg.obj = object.getInteger("returnCode");
                        handler.handleMessage(msg);
                    }
                }
            } else if (SalesManageHttpAction.UPDATE_SALES.equals(event.actionEnum)) {// 修改员工信息
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The update reply body is not inspected; any success closes the screen.
                    Message msg = handler.obtainMessage(MSG_UPDATE_SALES);
                    handler.handleMessage(msg);
                } else {
                    CommonUtils.showHttpResponseToast(this, event);
                }
            } else if (SalesManageHttpAction.GET_SALE_INFO.equals(event.actionEnum)) {// 获取服务顾问详情
                dismissLoadingDialog();
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Message msg = handler.obtainMessage(MSG_SALES_INFO);
                    msg.obj = JSONObject.parseObject((String) event.obj);
                    handler.handleMessage(msg);
                } else {
                    CommonUtils.showHttpResponseToast(this, event);
                }
            }
        }
        return true;
    }

    /**
     * The handler is a static class holding a weak reference, so a pending handler does not keep
     * the activity alive; messages are ignored once the activity has been collected.
     */
    private static class SalesHandler extends Handler {

        private WeakReference<ManageSalesActivity> activityRef;

        public SalesHandler(ManageSalesActivity activity) {
            this.activityRef = new WeakReference<ManageSalesActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ManageSalesActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_ADD_SALES:
                        // 添加员工结果
                        switch ((Integer) msg.obj) {
                            case 0:
                                ToastUtils.showToast(activity, "添加服务顾问成功");
                                activity.finish();
                                break;
                            case 2:
                                activity.codeLayout.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                ToastUtils.showToast(activity, "服务顾问转移商户成功");
                                activity.finish();
                                break;
                        }
                        break;
                    case MSG_UPDATE_SALES:
                        // 员工信息修改成功
                        ToastUtils.showToast(activity.mContext, "修改成功");
                        activity.finish();
                        break;
                    case MSG_SALES_INFO:
                        // 返回员工信息
                        JSONObject obj = (JSONObject) msg.obj;
                        // The "sales" and "storeSales" keys are each optional; a missing key
                        // leaves that part of the form unchanged.
                        if (obj != null && obj.containsKey("sales")) {
                            Sales temp = obj.getObject("sales", Sales.class);
                            if (temp != null) {
                                activity.nickNameEdit.setText(temp.getName());
                                activity.realNameEdit.setText(temp.getRealName());
                                activity.phoneEdit.setText(temp.getPhone());
                            }
                        }
                        if (obj != null && obj.containsKey("storeSales")) {
                            StoreSales tempSales = obj.getObject("storeSales", StoreSales.class);
                            if (tempSales != null) {
                                activity.position = tempSales.getPosition();
                                // Role code 1 shows the first label and any other code, 5
                                // included, shows the second; position keeps the server's code for
                                // the next save.
                                if (tempSales.getPosition() == 1)
                                    activity.positionText.setText(positions[0]);
                                else
                                    activity.positionText.setText(positions[1]);
                            }
                        }
                        break;
                }
            }
        }
    }
}
