/*
 * Lets the user close an order by picking one of two preset reasons or typing a memo, then sends
 * the cause to the server and reports the closed order id back. initViews wires the title-bar
 * buttons, both reason views and a text watcher, and reads the order id from the launching intent.
 * The chosen reason index is shared by the click handler, the watcher and the icon update. A
 * confirm click checks the cause length and calls submitCloseOrder, and the CLOSE_ORDER response
 * closes the loading dialog and, on success, sets the result and finishes.
 */
package com.brivinex.eke.activity.controller.orders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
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
 * 备注关闭订单原因
 */
public class CloseOrderMemoFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {
  private EditText memoEditText;
  private TextView reason1View;
  private TextView reason2View;
  private Long orderId;
  /**
   * Progress dialog shown while the close request is pending; it is built lazily and reset to null
   * whenever it is dismissed, so the next submit builds a new one.
   */
  private MaterialDialog loadingDialog;

  /**
   * Index of the chosen preset reason: 0 for the first view, 1 for the second, -1 when the memo
   * text is used instead.
   */
  private int selectedReason = -1;

  @Override protected int getLayoutId() {
    return R.layout.activity_close_order_memo;
  }

  @Override protected void initViews(LayoutInflater inflater) {
    titleTextView.setText(getResources().getString(R.string.close_order_text));
    backImageView.setImageResource(R.drawable.ic_close);
    rightImageView.setImageResource(R.drawable.ic_sure);
    rightImageView.setVisibility(View.VISIBLE);
    rightImageView.setOnClickListener(this);

    memoEditText = findView(R.id.memo_content_et);
    reason1View = findView(R.id.close_reason1);
    reason2View = findView(R.id.close_reason2);
    reason1View.setOnClickListener(this);
    reason2View.setOnClickListener(this);

    memoEditText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Any non-empty edit drops the preset selection, so typing over a chosen reason turns it
      // into a free memo; clearing the text leaves the selection as it is.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s.toString())) {
          selectedReason = -1;
          updateReasonIcons();
        }
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });

    // 获取订单id
    Intent intent = activity.getIntent();
    if (intent.hasExtra("order_id_key")) {
      // When the key is absent orderId stays null; it is later sent as the orderId parameter and
      // returned in the result intent.
      orderId = intent.getLongExtra("order_id_key", 0);
    }
  }

  @Override protected void initData() {
  }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                showQuitDialog();
                break;
            case R.id.right_image_view:
                String closeCause = null;
                if (0 == selectedReason) {
                    closeCause = reason1View.getText().toString().trim();
                } else if (1 == selectedReason) {
                    closeCause = reason2View.getText().toString().trim();
                }
                // A separate check rather than an else: with no preset chosen the memo text is the
                // cause, and since picking a preset also copies its text into the memo, both paths
                // normally give the same string.
                if (-1 == selectedReason) {
                    closeCause = memoEditText.getText().toString().trim();
                }

                if (TextUtils.isEmpty(closeCause)) {
                    Toast.makeText(context, R.string.non_input_full_hint, Toast.LENGTH_SHORT).show();
                } else {
                    // 判断中英文的长度
                    if (!TextUtils.isEmpty(closeCause)) {
                        // If the converted string keeps the same length, the cause counts as
                        // English and may have up to 200 characters; otherwise the limit is 100,
                        // so a 150-character cause passes only in the first case.
                        String ascii = CommonUtils.convertGbkToAscii(closeCause);
                        if (closeCause.length() == ascii.length()) { //说明是英文
                            if (closeCause.length() > 200) {
                                Toast.makeText(context, R.string.english_close_cause_too_long,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (closeCause.length() > 100) {
                                Toast.makeText(context, R.string.chinese_close_cause_too_long,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    submitCloseOrder(closeCause);
                }
                break;
            case R.id.close_reason1:
                if (0 == selectedReason) {
                    // Tapping the selected reason again deselects it and empties the memo; the
                    // empty text does not trigger the watcher's reset.
                    selectedReason = -1;
                    memoEditText.setText("");
                } else {
                    // The reason text is copied into the memo before selectedReason is set,
                    // because setText fires onTextChanged, which resets the selection to -1;
                    // swapping the two lines would leave nothing selected.
                    memoEditText.setText(reason1View.getText().toString().trim());
                    selectedReason = 0;
                }
                updateReasonIcons();
                break;
            case R.id.close_reason2:
                if (1 == selectedReason) {
                    selectedReason = -1;
                    memoEditText.setText("");
                } else {
                    memoEditText.setText(reason2View.getText().toString().trim());
                    selectedReason = 1;
                }
                updateReasonIcons();
                break;
        }
    }

    @Override
  @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
  public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
    if (super.onReceiveHttpResponseEvent(event)) {
      return true;
    }

    if (OrderHttpAction.CLOSE_ORDER.equals(event.actionEnum)) {
      if (loadingDialog != null) {
        loadingDialog.dismiss();
        loadingDialog = null;
      }

      // Failure and non-zero statuses only close the loading dialog; no message is shown here.
      if (event.eventType == EventStatusEnum.FAIL.ordinal()
          || event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

      } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
        Toast.makeText(context, R.string.close_order_success_hint, Toast.LENGTH_SHORT).show();

        // 返回已关闭的订单id
        Intent intent = new Intent();
        // The closed order's id goes back under the same key it arrived with, both as the fragment
        // result and as the activity result.
        intent.putExtra("order_id_key", orderId);
        // setResult
        setFragmentResult(Activity.RESULT_OK, intent);
        activity.setResult(Activity.RESULT_OK, intent);
        finishActivity();

        // After finishing, a scene event carrying the order id in msgId is posted on the default
        // EventBus for other subscribers.
        SceneEventMessage message = SceneEventMessage.obtain();
        message.actionEnum = -1;
        message.eventType = 12238;
        message.msgId = orderId;
        EventBus.getDefault().post(message);
      }
    }
    // Every response that reaches this point is reported as handled, including those for other
    // actions.
    return true;
  }

    /**
     * 更新关闭订单原因选择图标
     */
    private void updateReasonIcons() {
        Drawable selectIcon = getResources().getDrawable(R.drawable.ic_logistics_check);
        // setCompoundDrawables does not measure the drawable, so bounds are set from its minimum
        // size; afterwards at most one view shows the icon, and with -1 both are cleared.
        selectIcon.setBounds(0, 0, selectIcon.getMinimumWidth(), selectIcon.getMinimumHeight());
        if (0 == selectedReason) {
            reason1View.setCompoundDrawables(null, null, selectIcon, null);
        } else {
            reason1View.setCompoundDrawables(null, null, null, null);
        }
        if (1 == selectedReason) {
            reason2View.setCompoundDrawables(null, null, selectIcon, null);
        } else {
            reason2View.setCompoundDrawables(null, null, null, null);
        }
    }

    private void submitCloseOrder(String closeComment) {
        if (loadingDialog == null) {
            loadingDialog =
                    new MaterialDialog.Builder(context).content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false)
                            .build();
        }
        loadingDialog.show();

        // send the close order request
        Map<String, String> params = new HashMap<>();
        // The request carries the session token, order id and cause; its CLOSE_ORDER response is
        // handled in onReceiveHttpResponseEvent.
        params.put("token", app.getToken());
        params.put("orderId", String.valueOf(orderId));
        params.put("closeComment", closeComment);
        sendHttpRequest(params, OrderHttpAction.CLOSE_ORDER);
    }

  /**
   * 退出对话框
   */
  @Override public void showQuitDialog() {
    // The dialog cannot be dismissed by back or an outside touch, so the user must confirm, which
    // finishes the activity, or cancel, which keeps the form.
    new MaterialDialog.Builder(context).backgroundColor(Color.WHITE).content(R.string.quit_close_order_memo_hint)
        .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text)
        .negativeText(R.string.cancel).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
      @Override public void onPositive(MaterialDialog dialog) {
        CloseOrderMemoFragment.this.finishActivity();
      }

      @Override public void onNegative(MaterialDialog dialog) {
      }
    }).build().show();
  }

  @Override public void onStop() {
    super.onStop();
    // A pending loading dialog is closed when the screen stops and dropped, so a later submit
    // builds a new one.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }
}
