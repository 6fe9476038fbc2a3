/*
 * Shows a dialog listing the rewards attached to a balance log entry: a gifted amount, gifted
 * points and each coupon with its count, each as one dotted line added to a flow layout. The
 * five-argument constructor stores the entry plus a vertical position and a total height. onCreate
 * inflates the layout, and layoutContent then picks a downward- or upward-pointing background and
 * matching margins by comparing the position with half the height. After that it adds the reward
 * lines in a fixed order: amount, points, then coupons.
 */
package com.brivinex.eke.activity.view.widget.balance;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.DisplayUtils;
import com.brivinex.eke.activity.model.vo.BalanceLogRewardVo;
import com.brivinex.eke.activity.model.vo.CouponRewardVoList;
import com.brivinex.eke.activity.view.widget.FlowLayout.FlowLayout;
import com.cyvemex.activity.R;

public class RewardPopupDialog extends Dialog {

    private Context context;
    private LinearLayout contentLayout;
    private BalanceLogRewardVo balanceLog;
    private FlowLayout labelFlowLayout;
    /**
     * position and height are only ever compared with each other, so they must be in the same
     * unit; a position at or past half of height selects the downward background.
     */
    private int position;
    private int height;
    private CouponRewardVoList coupons;

    public RewardPopupDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor sets context, balanceLog, position and height, and onCreate reads all
     * of them.
     */
    public RewardPopupDialog(@NonNull Context ctx, int theme, BalanceLogRewardVo balanceLog, int position,int height) {
        super(ctx, theme);
        this.balanceLog = balanceLog;
        this.context = ctx;
        this.position = position;
        this.height=height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 指定布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_account_balance, null);
        this.setContentView(view);
        layoutContent(view);
    }

    private void layoutContent(View view) {
        labelFlowLayout = (FlowLayout) view.findViewById(R.id.label_flow_layout);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_ll);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Example: with height 1600 and position 800, 800 >= 800 holds, so the down background
        // with a 40 dp bottom margin is used; position 799 takes the up branch with a 30 dp top
        // margin instead.
        if (position >= (height / 2)) {
            view.setBackgroundResource(R.drawable.bg_account_balance_dialog_down);
            params.setMargins( DisplayUtils.dip2px(context, 20.0F),DisplayUtils.dip2px(context, 20.0F),DisplayUtils.dip2px(context, 10.0F), DisplayUtils.dip2px(context, 40.0F));
            contentLayout.setLayoutParams(params);
        } else {
            view.setBackgroundResource(R.drawable.bg_account_balance_dialog_up);
            params.setMargins( DisplayUtils.dip2px(context, 20.0F),DisplayUtils.dip2px(context, 30.0F),DisplayUtils.dip2px(context, 10.0F), DisplayUtils.dip2px(context, 20.0F));
            contentLayout.setLayoutParams(params);
        }
        // Zero or negative values add no line, so amount and points each contribute at most one
        // line.
        if (balanceLog.getBalanceValue() > 0) {
            View reward = LayoutInflater.from(context).inflate(R.layout.item_account_balance_text, null);
            TextView textView = (TextView) reward.findViewById(R.id.discount_info_tv);
            textView.setText("\u00b7 " + "赠送金额" + balanceLog.getBalanceValue());
            labelFlowLayout.addView(reward);
        }
        if (balanceLog.getPointValue() > 0) {
            View reward = LayoutInflater.from(context).inflate(R.layout.item_account_balance_text, null);
            TextView textView = (TextView) reward.findViewById(R.id.discount_info_tv);
            textView.setText("\u00b7 " + "赠送积分" + balanceLog.getPointValue());
            labelFlowLayout.addView(reward);
        }
        // A null or empty coupon list adds nothing; otherwise each coupon gets its own line, after
        // the amount and points lines.
        if (balanceLog.getCouponRewardVoList()!=null&&balanceLog.getCouponRewardVoList().size() > 0) {
            for (int i = 0; i < balanceLog.getCouponRewardVoList().size(); i++) {
                // coupons is overwritten on every pass, so after the loop it holds the last coupon
                // of the list.
                coupons = balanceLog.getCouponRewardVoList().get(i);
                View reward = LayoutInflater.from(context).inflate(R.layout.item_account_balance_text, null);
                TextView textView = (TextView) reward.findViewById(R.id.discount_info_tv);
                // The line is the coupon name directly followed by its send count and a fixed unit
                // suffix, with no separator between them.
                textView.setText("\u00b7 " + coupons.getCouponName() + coupons.getCouponSend() + "张");
                labelFlowLayout.addView(reward);
            }
        }
    }
}
