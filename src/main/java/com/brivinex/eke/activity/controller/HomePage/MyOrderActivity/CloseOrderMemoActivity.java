/*
 * Collects the reason for closing one order, either from two preset reason views or from free
 * text, checks its length and sends a close-order HTTP request for the order id taken from the
 * launching intent. The selectedReason field ties the pieces together: tapping a preset copies its
 * text into the edit box and sets the index, typing non-empty text resets it to -1, and
 * refreshReasonDrawables draws a check mark on the matching view. The reply arrives through the
 * event-bus subscriber, which dismisses the progress dialog and, on success, returns the order id
 * as a RESULT_OK result, finishes and posts a scene event.
 */
package com.brivinex.eke.activity.controller.HomePage.MyOrderActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.SceneEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关闭订单填写理由界面
 */
public class CloseOrderMemoActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /** 原因选择：-1 为自行填写理由，0、1 为对应选项 */
    private int selectedReason = -1;

    /** 关闭原因选项 */
    private TextView reason1View, reason2View;
    /**
     * Holds the typed reason; it also receives the text of a tapped preset through setText in
     * onClick.
     */
    private EditText memoEdit;

    /** 订单id */
    private Long orderId;

    /**
     * Progress dialog shown while the close request is pending; built in submitCloseOrder and set
     * back to null when a close-order reply arrives or the screen stops, so the next submit builds
     * a fresh one.
     */
    private MaterialDialog closeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_close_order_memo;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

        mTitleTextView.setText(getResources().getString(R.string.close_order_text));
        mBackImageView.setImageResource(R.drawable.ic_close);
        // The right-hand title icon acts as the submit button; its clicks reach onClick under
        // right_image_view.
        mRightImageView.setImageResource(R.drawable.ic_sure);
        mRightImageView.setVisibility(View.VISIBLE);
        mRightImageView.setOnClickListener(this);

        memoEdit = (EditText) findViewById(R.id.memo_content_et);
        reason1View = (TextView) findViewById(R.id.close_reason1);
        reason2View = (TextView) findViewById(R.id.close_reason2);

        reason1View.setOnClickListener(this);
        reason2View.setOnClickListener(this);
        memoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本框输入理由时，将选项中选中效果取消
                if(!TextUtils.isEmpty(s.toString())){
                    // Only non-empty text clears the selection, so when a preset is deselected and
                    // the box is emptied with setText this branch is skipped and the -1 set by the
                    // click handler stands; deleting the box's text down to empty likewise keeps
                    // any selected preset.
                    selectedReason = -1;
                    refreshReasonDrawables();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        Intent intent = getIntent();
        // Without this extra orderId stays null; getLongExtra's default of 0 applies only when the
        // stored value is not a long.
        if(intent.hasExtra("order_id_key")){
            orderId = intent.getLongExtra("order_id_key", 0);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                break;
            case R.id.right_image_view:

                // The text sent depends on selectedReason: 0 or 1 reads the matching preset view,
                // -1 reads the edit box. Example: after tapping the second preset, selectedReason
                // is 1 and that label's trimmed text is submitted.
                String memo = null;
                if(selectedReason == 0){
                    memo = reason1View.getText().toString().trim();
                }else if(1 == selectedReason){
                    memo = reason2View.getText().toString().trim();
                }
                if(-1 == selectedReason){
                    memo = memoEdit.getText().toString().trim();
                }
                // Whitespace-only input is trimmed to empty, so it stops here with a hint and no
                // request is sent.
                if(TextUtils.isEmpty(memo)){
                    Toast.makeText(mContext, R.string.non_input_full_hint, Toast.LENGTH_SHORT).show();
                    return;
                }


                //判断最大长度
                if(!TextUtils.isEmpty(memo)){
                    // The limit depends on whether converting the text changes its length:
                    // unchanged allows up to 200 characters, changed allows up to 100. Example: a
                    // 150-character memo passes when both lengths match but is rejected with the
                    // Chinese-cause hint otherwise.
                    String gbk = CommonUtils.convertGbkToAscii(memo);
                    if(memo.length() == gbk.length()){
                        //没有汉字
                        if(memo.length() > 200){
                            Toast.makeText(mContext,R.string.english_close_cause_too_long,Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        //有汉字
                        if(memo.length() > 100){
                            Toast.makeText(mContext,R.string.chinese_close_cause_too_long,Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Reached only after both checks pass; the reply is handled later in
                    // onReceiveHttpResponseEvent.
                    submitCloseOrder(memo);
                }
                break;
            case R.id.close_reason1:
                // Tapping the selected preset again deselects it and clears the box; tapping the
                // other preset switches the selection and replaces the box text.
                if(selectedReason == 0){
                    selectedReason = -1;
                    memoEdit.setText("");
                }else{
                    // setText runs before the index is assigned because it fires the TextWatcher,
                    // which resets selectedReason to -1 for non-empty text; swapping these two
                    // lines would leave no preset selected.
                    memoEdit.setText(reason1View.getText().toString().trim());
                    selectedReason = 0;
                }
                refreshReasonDrawables();
                break;
            case R.id.close_reason2:
                if(1 == selectedReason){
                    selectedReason = -1;
                    memoEdit.setText("");
                }else{
                    memoEdit.setText(reason2View.getText().toString().trim());
                    selectedReason = 1;
                }
                refreshReasonDrawables();
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base class sees the message first; if it reports the message handled, this screen
        // does nothing more.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }

        // Any close-order reply, success or not, ends the pending dialog.
        if (OrderHttpAction.CLOSE_ORDER.equals(message.actionEnum)) {
            if (closeDialog != null) {
                closeDialog.dismiss();
                closeDialog = null;
            }

            // Only the SUCCESS status goes on; any other status just leaves the screen open with
            // the dialog gone.
            if (message.eventType != EventStatusEnum.FAIL.ordinal()
                    && message.eventType != EventStatusEnum.NOT_ZERO.ordinal()
                    && message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                Toast.makeText(mContext, R.string.close_order_success_hint,Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The caller gets the closed order's id back under the same key it passed in.
                intent.putExtra("order_id_key", orderId);
                setResult(RESULT_OK, intent);
                finish();

                // finish() does not end this method, so the scene event is still posted, carrying
                // the order id as msgId for other subscribers.
                SceneEventMessage eventMessage = SceneEventMessage.obtain();
                eventMessage.actionEnum = -1;
                eventMessage.eventType = 12238;
                eventMessage.msgId = orderId;
                EventBus.getDefault().post(eventMessage);
            }
        }

        return true;
    }

    /** 刷新关闭原因选项的选中状态 */
    private void refreshReasonDrawables() {
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
        // size first; both views are then redrawn from selectedReason alone.
        Drawable drawableRight = getResources().getDrawable(R.drawable.ic_logistics_check);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());

        if(selectedReason == 0){
            reason1View.setCompoundDrawables(null, null, drawableRight, null);
        }else{
            reason1View.setCompoundDrawables(null, null, null, null);
        }

        if (1 == selectedReason) {
            reason2View.setCompoundDrawables(null, null, drawableRight, null);
        } else {
            reason2View.setCompoundDrawables(null, null, null, null);
        }
    }

    private void submitCloseOrder(String content) {
        // Reuses the dialog while one is still set, otherwise builds an indeterminate progress
        // dialog.
        if (closeDialog == null) {
            closeDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.loading_data)
                    .progress(true, 0).progressIndeterminateStyle(false).build();
        }
        closeDialog.show();
        // The request carries the session token, the order id as text and the trimmed reason under
        // closeComment.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", mApp.getToken());
        paramsMap.put("orderId", String.valueOf(orderId));
        paramsMap.put("closeComment", content);

        sendHttpRequest(paramsMap, OrderHttpAction.CLOSE_ORDER);
    }

    @Override
    public void onBackPressed() {
        // Leaving asks first: the dialog is not cancelable, the confirm button finishes the screen
        // and cancel only closes the dialog.
        new MaterialDialog.Builder(mContext)
                .backgroundColor(Color.WHITE)
                .content(R.string.quit_close_order_memo_hint)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        CloseOrderMemoActivity.this.finish();
                    }
                }).build().show();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing here keeps a pending progress dialog from staying up once the screen is no
        // longer visible; nulling it makes the next submit build a new one.
        if (closeDialog != null) {
            closeDialog.dismiss();
            closeDialog = null;
        }
    }
}
