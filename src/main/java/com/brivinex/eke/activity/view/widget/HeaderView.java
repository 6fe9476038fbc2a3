/*
 * Builds the account header entirely in code: a colored top block (title bar, avatar row, balance,
 * frozen amount, apply button) stacked over a white row of three equal entries. init fills the
 * name and avatar from a Sales object. setData fills the amounts and the verification label from
 * AccountCenterInfo and remembers the frozen-days value. Every clickable label routes through
 * onClick to the single HeaderListener. Views exist from construction, so init and setData may be
 * called in any order, and clicks do nothing until setListener supplies a listener.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.AccountCenterInfo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

/**
 * "我的账户"页的头部: 返回、账户安全、头像与姓名、实名认证状态、账户余额与冻结金额,
 * 以及申请提现、提现、提现记录、银行卡几个入口. 点击都交给 {@link HeaderListener}.
 */
public class HeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks for each tappable label; onFreezeHintClick receives the frozen-days value from the
     * latest setData call, or 0 before any.
     */
    public interface HeaderListener {
        void onBackClick();

        void onAccountSafeClick();

        void onAuthClick();

        void onFreezeHintClick(int hintValue);

        void onApplyWithdrawClick();

        void onWithdrawClick();

        void onWithdrawRecordClick();

        void onBankCardClick();
    }

    /**
     * Opaque ARGB background of the top block.
     */
    private static final int HEADER_COLOR = 0xFFFF5A5F;

    private TextView backText, safeText, nameText, authText, balanceText, frozenText, frozenHintText;
    private TextView applyWithdrawText, withdrawText, withdrawRecordText, bankCardText;
    private CircleImageView avatarImage;
    private HeaderListener listener;
    /**
     * Cached by setData, with null mapped to 0, so onClick can hand it to onFreezeHintClick; it
     * stays 0 if setData never ran or got null.
     */
    private int frozenDays;

    public HeaderView(Context context) {
        super(context);
        initView();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Converts dp to pixels with the display density and truncates; at density 2.0, dp(16) gives
     * 32 and dp(46) gives 92.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Creates a centered label; the size is in sp so it follows the user's font scale, and the
     * color is ARGB.
     */
    private TextView newText(String text, int color, float sp) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Must run from each constructor before any other method, because init, setData and onClick
     * all use the fields assigned here.
     */
    private void initView() {
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(getContext());
        top.setOrientation(VERTICAL);
        top.setBackgroundColor(HEADER_COLOR);
        top.setPadding(0, 0, 0, dp(16));

        // 标题栏: 返回 / 我的账户 / 账户安全
        FrameLayout titleBar = new FrameLayout(getContext());
        backText = newText("返回", Color.WHITE, 15);
        backText.setPadding(dp(12), 0, dp(12), 0);
        titleBar.addView(backText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        titleBar.addView(newText("我的账户", Color.WHITE, 18), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        safeText = newText("账户安全", Color.WHITE, 15);
        safeText.setPadding(dp(12), 0, dp(12), 0);
        titleBar.addView(safeText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // Fixed 46dp bar; the three labels sit in a FrameLayout so the title stays centered
        // whatever the widths of the side labels.
        top.addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(46)));

        // 头像、姓名与实名认证
        LinearLayout userRow = new LinearLayout(getContext());
        userRow.setGravity(Gravity.CENTER_VERTICAL);
        userRow.setPadding(dp(16), dp(8), dp(16), dp(8));
        avatarImage = new CircleImageView(getContext());
        userRow.addView(avatarImage, new LayoutParams(dp(48), dp(48)));
        nameText = newText("", Color.WHITE, 16);
        nameText.setPadding(dp(10), 0, dp(10), 0);
        // Width 0 with weight 1 lets the name take all the space left between the 48dp avatar and
        // the verification label.
        userRow.addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        authText = newText("未实名认证", Color.WHITE, 13);
        userRow.addView(authText);
        top.addView(userRow);

        // 余额与冻结金额
        top.addView(newText("账户余额(元)", 0xCCFFFFFF, 13));
        balanceText = newText("0.00", Color.WHITE, 30);
        top.addView(balanceText);
        LinearLayout frozenRow = new LinearLayout(getContext());
        frozenRow.setGravity(Gravity.CENTER);
        frozenText = newText("冻结金额: 0.00元", 0xCCFFFFFF, 13);
        frozenRow.addView(frozenText);
        // A separate label, so only this hint marker, not the whole frozen line, triggers
        // onFreezeHintClick.
        frozenHintText = newText(" (?)", Color.WHITE, 13);
        frozenRow.addView(frozenHintText);
        top.addView(frozenRow);

        applyWithdrawText = newText("申请提现", Color.WHITE, 15);
        applyWithdrawText.setPadding(dp(24), dp(6), dp(24), dp(6));
        LayoutParams applyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        applyParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyParams.topMargin = dp(10);
        top.addView(applyWithdrawText, applyParams);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 入口: 提现 / 提现记录 / 银行卡
        LinearLayout entries = new LinearLayout(getContext());
        entries.setBackgroundColor(Color.WHITE);
        withdrawText = newText("提现", 0xFF333333, 14);
        withdrawRecordText = newText("提现记录", 0xFF333333, 14);
        bankCardText = newText("银行卡", 0xFF333333, 14);
        // Each entry gets width 0 and weight 1, splitting the white row into three equal cells
        // 48dp high.
        entries.addView(withdrawText, new LayoutParams(0, dp(48), 1));
        entries.addView(withdrawRecordText, new LayoutParams(0, dp(48), 1));
        entries.addView(bankCardText, new LayoutParams(0, dp(48), 1));
        addView(entries, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // One listener serves all eight labels; onClick tells them apart by reference.
        backText.setOnClickListener(this);
        safeText.setOnClickListener(this);
        authText.setOnClickListener(this);
        frozenHintText.setOnClickListener(this);
        applyWithdrawText.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        withdrawRecordText.setOnClickListener(this);
        bankCardText.setOnClickListener(this);
    }

    /**
     * 显示导购的头像和名字
     */
    public void init(Sales sales, ImageLoader imageLoader) {
        if (sales == null) {
            return;
        }
        // Prefers the real name and falls back to name when the real name is null or empty; e.g. a
        // real name of "" with name "abc" shows abc.
        nameText.setText(sales.getRealName() != null && sales.getRealName().length() > 0 ? sales.getRealName() : sales.getName());
        // The avatar is requested only when both the loader and the URL are non-null, so a missing
        // one leaves the previous image in place.
        if (imageLoader != null && sales.getAvatar() != null) {
            imageLoader.displayImage(sales.getAvatar(), avatarImage);
        }
    }

    /**
     * 显示账户中心数据
     */
    public void setData(AccountCenterInfo info) {
        if (info == null) {
            return;
        }
        // Null numeric fields fall back to zero so the labels still show a number.
        float balance = info.getBalanceTotal() != null ? info.getBalanceTotal() : 0f;
        float frozen = info.getFrozenAmount() != null ? info.getFrozenAmount() : 0f;
        frozenDays = info.getFrozenDays() != null ? info.getFrozenDays() : 0;
        // Two decimals under Locale.CHINA keep a dot as the decimal point; a balance of 12.5
        // displays as 12.50.
        balanceText.setText(String.format(Locale.CHINA, "%.2f", balance));
        frozenText.setText(String.format(Locale.CHINA, "冻结金额: %.2f元", frozen));
        // A null hasAuth counts as not verified.
        boolean hasAuth = info.getHasAuth() != null && info.getHasAuth();
        authText.setText(hasAuth ? "已实名认证" : "未实名认证");
    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Views are compared by identity against the fields created in initView; any other view
        // falls through and does nothing.
        if (v == backText) {
            listener.onBackClick();
        } else if (v == safeText) {
            listener.onAccountSafeClick();
        } else if (v == authText) {
            listener.onAuthClick();
        } else if (v == frozenHintText) {
            listener.onFreezeHintClick(frozenDays);
        } else if (v == applyWithdrawText) {
            listener.onApplyWithdrawClick();
        } else if (v == withdrawText) {
            listener.onWithdrawClick();
        } else if (v == withdrawRecordText) {
            listener.onWithdrawRecordClick();
        } else if (v == bankCardText) {
            listener.onBankCardClick();
        }
    }
}
