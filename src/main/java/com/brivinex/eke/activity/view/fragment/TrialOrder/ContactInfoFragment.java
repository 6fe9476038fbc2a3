/*
 * Collects a company name, a contact name, a phone number and an optional store count, then
 * submits them as a purchase-intention request. submitContactInfo checks the fields in order,
 * shows a loading dialog and sends the request. onReceiveHttpResponseEvent dismisses that dialog,
 * then either leaves the screen on success or shows an error toast. Pressing back asks for
 * confirmation while any field holds non-blank text.
 */
package com.brivinex.eke.activity.view.fragment.TrialOrder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactInfoFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {
    /**
     * Non-null only between sending the request and receiving its response; the response handler
     * dismisses it and sets it back to null.
     */
    private MaterialDialog loadingDialog;
    private EditText companyNameEditText;
    private EditText contactNameEditText;
    private EditText phoneNumberEditText;
    private EditText countEditText;
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_info;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        companyNameEditText = (EditText) findView(R.id.company_name_edit_text);
        contactNameEditText = (EditText) findView(R.id.contact_name_edit_text);
        phoneNumberEditText = (EditText) findView(R.id.phone_number_edit_text);
        countEditText = (EditText) findView(R.id.count_edit_text);
        submitButton = (Button) findView(R.id.submit_button);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText("联系信息");
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The keyboard is hidden before finish so that it does not stay open after this screen
            // closes.
            case R.id.back_image_view: {
                hideSoftKeyboard();
                finish();
                break;
            }
            case R.id.submit_button: {
                submitContactInfo();
                break;
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Returning true consumes the back press and shows the confirm dialog at the first field
        // that is non-blank after trimming; when all four are blank, returning false lets the
        // default back handling run.
        if (!TextUtils.isEmpty(companyNameEditText.getText().toString().trim())) {
            showExitConfirmDialog();
        } else if (!TextUtils.isEmpty(contactNameEditText.getText().toString().trim())) {
            showExitConfirmDialog();
        } else if (!TextUtils.isEmpty(phoneNumberEditText.getText().toString().trim())) {
            showExitConfirmDialog();
        } else if (!TextUtils.isEmpty(countEditText.getText().toString().trim())) {
            showExitConfirmDialog();
        } else {
            return false;
        }
        return true;
    }

    private void showExitConfirmDialog() {
        // With cancelable(false) the dialog cannot be dismissed by back or an outside tap; only
        // the positive button closes the screen, while the negative one just closes the dialog.
        new MaterialDialog.Builder(context)
                .content("确定要退出？")
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finish();
                    }
                })
                .build().show();
    }

    /**
     * Checking stops at the first field that fails, with a toast, so the request is sent only
     * after every required field passes.
     */
    private void submitContactInfo() {
        String companyName = companyNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(companyName)) {
            ToastUtils.showToast(context, "公司名称不能为空");
            // Whitespace-only input is empty after trim, and clearing the field removes that
            // whitespace.
            companyNameEditText.setText("");
            return;
        }

        String contactName = contactNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(contactName)) {
            ToastUtils.showToast(context, "联系人不能为空");
            contactNameEditText.setText("");
            return;
        }

        String phoneNumber = phoneNumberEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(context, "手机号不能为空");
            phoneNumberEditText.setText("");
            return;
        } else if (phoneNumber.length() != 11) {
            ToastUtils.showToast(context, "请输入正确的手机号");
            return;
        }

        // The store count is optional and is only added to the request when non-blank; its content
        // is not checked.
        String wishCount = countEditText.getText().toString().trim();

        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.app_loading)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        // The contact name and phone number are sent under the keys linkName and linkPhone.
        params.put("token", app.getToken());
        params.put("companyName", companyName);
        params.put("linkName", contactName);
        params.put("linkPhone", phoneNumber);
        if (!TextUtils.isEmpty(wishCount)) {
            params.put("wishStoreCount", wishCount);
        }
        sendHttpRequest(params, UserHttpAction.INSERT_SUPPLIER_BUY_INTENTION);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage resp) {
        // The base dispatcher sees the response first; this fragment's action is checked only when
        // the base returns false.
        if (!super.onReceiveHttpResponseEvent(resp)) {
            if (UserHttpAction.INSERT_SUPPLIER_BUY_INTENTION.equals(resp.actionEnum)) {
                // The dialog is dismissed for both success and failure, before the outcome is
                // shown.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (resp.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    ToastUtils.showToast(context, "提交成功！我们将在3个工作日内与您联系", Toast.LENGTH_LONG);
                    finish();
                } else {
                    CommonUtils.showHttpResponseToastWithMessage(context, resp, "提交失败，请稍后重试！");
                }
            }
        }
        // Every event is reported as handled, including responses for other actions.
        return true;
    }
}
