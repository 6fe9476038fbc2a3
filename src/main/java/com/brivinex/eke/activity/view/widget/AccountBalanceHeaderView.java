/*
 * Shows an account balance header with a back button, a fixed title, the total balance, up to
 * three breakdown rows, a refund amount with a status hint, and an optional refusal reason. Every
 * constructor inflates header_account_balance into this view, and initView caches its children, so
 * the setters can be called right after construction. Callers push data through setData,
 * setRefundAmount and setRefundFailReason. Back and refund taps reach a HeaderActionListener
 * registered with setListener, while the three help icons are answered in place with toasts.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.CustomerBalanceSumVo;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

import java.math.BigDecimal;

public class AccountBalanceHeaderView extends FrameLayout implements View.OnClickListener {
    private ImageView backImageView;
    private TextView titleTextView;
    private RelativeLayout depositPayForLayout;
    private RelativeLayout depositGiveLayout;
    private RelativeLayout depositConsumerLayout;
    private TextView customerBalanceText;
    private TextView depositPayForText;
    private TextView depositGiveText;
    private TextView depositConsumerText;

    private ImageView payForHelpIcon;
    private ImageView giveHelpIcon;
    private ImageView consumerHelpIcon;

    private RelativeLayout refundMoneyLayout;
    private TextView refundMoneyButton;
    private TextView refundMoneyText;
    private TextView refundHintText;

    private TextView refuseReasonText;
    private LinearLayout refuseReasonLayout;

    private HeaderActionListener listener;
    /**
     * Kept from the constructor for the colour lookups in setRefundAmount and for the help toasts
     * in onClick.
     */
    private Context context;

    /**
     * Implemented by the host screen. Only the back image and the refund button reach it, and only
     * after setListener has been called.
     */
    public interface HeaderActionListener {
        void onBackClick();
        void onRefundClick();
    }

    /**
     * Each constructor stores the context before calling initView, and initView is what fills
     * every child view field, so each constructor needs that call.
     */
    public AccountBalanceHeaderView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AccountBalanceHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AccountBalanceHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout as children of this FrameLayout,
        // so the findViewById calls below search inside it.
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.header_account_balance, this);
        backImageView = (ImageView) convertView.findViewById(R.id.back_image_view);
        titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);

        // The title is fixed here, and no setter changes it afterwards.
        titleTextView.setText("账户余额");

        refundMoneyButton = (TextView) convertView.findViewById(R.id.refund_money_btn);
        depositPayForLayout = (RelativeLayout) convertView.findViewById(R.id.deposit_pay_for_rl);
        depositGiveLayout = (RelativeLayout) convertView.findViewById(R.id.deposit_give_rl);
        depositConsumerLayout = (RelativeLayout) convertView.findViewById(R.id.deposit_consumer_rl);

        customerBalanceText = (TextView) convertView.findViewById(R.id.customer_balance_tv);
        depositPayForText = (TextView) convertView.findViewById(R.id.deposit_pay_for_tv);
        depositGiveText = (TextView) convertView.findViewById(R.id.deposit_give_tv);
        depositConsumerText = (TextView) convertView.findViewById(R.id.deposit_consumer_tv);

        payForHelpIcon = (ImageView) convertView.findViewById(R.id.ig_pay_for_help);
        giveHelpIcon = (ImageView) convertView.findViewById(R.id.ig_give_help);
        consumerHelpIcon = (ImageView) convertView.findViewById(R.id.ig_consumer_help);

        refundMoneyLayout = (RelativeLayout) convertView.findViewById(R.id.refund_money_rl);
        refundMoneyText = (TextView) convertView.findViewById(R.id.refund_money_tv);
        refundHintText = (TextView) convertView.findViewById(R.id.refund_hint);
        refuseReasonText = (TextView) convertView.findViewById(R.id.refuse_reason_tv);
        refuseReasonLayout = (LinearLayout) convertView.findViewById(R.id.refuse_reason_ll);

        // All clickable children share this view as their listener, and onClick tells them apart
        // by view id.
        backImageView.setOnClickListener(this);
        refundMoneyButton.setOnClickListener(this);
        payForHelpIcon.setOnClickListener(this);
        giveHelpIcon.setOnClickListener(this);
        consumerHelpIcon.setOnClickListener(this);
    }

    /**
     * Null data leaves every view unchanged. The total balance is always set, but each breakdown
     * row is only made visible, with its formatted amount, when that amount is above zero. For
     * example, realPay 0 and reward 500 fill only the gift row. This method never sets a row back
     * to hidden, so a row shown by an earlier call keeps its older text.
     */
    public void setData(CustomerBalanceSumVo mData) {
        if (mData != null) {
            customerBalanceText.setText(CommonUtils.formatYuan(mData.getBalance()));
            if (mData.getRealPay() > 0) {
                depositPayForLayout.setVisibility(VISIBLE);
                depositPayForText.setText(CommonUtils.formatYuan(mData.getRealPay()));
            }
            if (mData.getReward() > 0) {
                depositGiveLayout.setVisibility(VISIBLE);
                depositGiveText.setText(CommonUtils.formatYuan(mData.getReward()));
            }
            if (mData.getOrderPay() > 0) {
                depositConsumerLayout.setVisibility(VISIBLE);
                depositConsumerText.setText(CommonUtils.formatYuan(mData.getOrderPay()));
            }
        }
    }

    /**
     * Shows the refund block, puts a yuan sign before the formatted amount, and takes the hint
     * text for the status from CommonUtils. Status 3 turns the hint yellow and shows the reason
     * row, while any other status hides that row and turns the hint green.
     */
    public void setRefundAmount(BigDecimal amount, int applyStatus) {
        refundMoneyLayout.setVisibility(VISIBLE);
        refundMoneyText.setText("￥" + CommonUtils.formatBigDecimal(amount));
        refundHintText.setText(CommonUtils.getRefundApplyStatusText(applyStatus));

        if (applyStatus == 3) {
            refundHintText.setTextColor(context.getResources().getColor(R.color.yellow));
            refuseReasonLayout.setVisibility(VISIBLE);
        } else {
            refuseReasonLayout.setVisibility(GONE);
            refundHintText.setTextColor(context.getResources().getColor(R.color.green));
        }
    }

    /**
     * Only fills and shows the reason row. A later setRefundAmount call with a status other than 3
     * hides the row again, so this belongs after setRefundAmount for status 3.
     */
    public void setRefundFailReason(String reason) {
        refuseReasonLayout.setVisibility(VISIBLE);
        refuseReasonText.setText("拒绝理由：" + reason);
    }

    public void setListener(HeaderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The null check wraps the whole switch, so until setListener is called not even the help
        // icons show a toast. Ids not listed here do nothing.
        if (listener != null) {
            switch (view.getId()) {
                case R.id.back_image_view:
                    listener.onBackClick();
                    break;

                case R.id.refund_money_btn:
                    listener.onRefundClick();
                    break;

                // Each help icon shows one fixed explanatory toast and never notifies the
                // listener.
                case R.id.ig_pay_for_help:
                    ToastUtils.showToast(context, "储值实际支付金额为顾客实际通过现金、支付宝、微信支付的金额");
                    break;

                case R.id.ig_give_help:
                    ToastUtils.showToast(context, "储值赠送金额为根据活动赠送的金额");
                    break;
                case R.id.ig_consumer_help:
                    ToastUtils.showToast(context, "储值消费金额为使用账户余额支付的金额");
                    break;
            }
        }
    }
}
