/*
 * Shows a fixed row of cells, six by default, each showing one character of the text typed into a
 * transparent EditText laid over the row. The EditText has the same 48dp height and is added after
 * the row, so it sits on top and takes touches and keyboard input. A length filter limits it to
 * one character per cell. A text watcher copies the text into the cells after every change.
 * initInput, showSoftInput and setPassword act on the EditText, and getPassWord reads its text
 * back.
 */
package com.brivinex.eke.activity.view.widget.gridpassword;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 格子密码(提货码)输入框: 每个字符显示在一个格子中. 实际输入由覆盖在格子上的透明输入框接收.
 */
public class GridPasswordView extends FrameLayout {

    private static final int DEFAULT_PASSWORD_LENGTH = 6;
    private static final int GRID_COLOR = 0xFFCCCCCC;
    private static final int TEXT_COLOR = 0xFF333333;

    /**
     * The cells and the length filter are built once from this value in initView. The field
     * initializer runs before the constructor bodies, so initView sees it.
     */
    private int passwordLength = DEFAULT_PASSWORD_LENGTH;
    private TextView[] gridViews;
    private EditText inputView;

    public GridPasswordView(Context context) {
        super(context);
        initView();
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Converts dp to pixels, dropping the fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initView() {
        LinearLayout gridLayout = new LinearLayout(getContext());
        gridLayout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(dp(1), GRID_COLOR);
        border.setColor(Color.WHITE);
        // One bordered background wraps the whole row; the lines between cells are separate views.
        gridLayout.setBackgroundDrawable(border);
        gridViews = new TextView[passwordLength];
        for (int i = 0; i < passwordLength; i++) {
            // A divider goes before every cell except the first, so n cells get n-1 dividers (5
            // for 6 cells).
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(GRID_COLOR);
                gridLayout.addView(divider, new LinearLayout.LayoutParams(dp(1), LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView grid = new TextView(getContext());
            grid.setGravity(Gravity.CENTER);
            grid.setTextColor(TEXT_COLOR);
            grid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Zero width with weight 1 gives each cell an equal share of the row.
            gridLayout.addView(grid, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            gridViews[i] = grid;
        }
        addView(gridLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        inputView = new EditText(getContext());
        inputView.setBackgroundDrawable(null);
        // Transparent text, a hidden cursor and no long-click menu leave the cells as the only
        // visible sign of input.
        inputView.setTextColor(Color.TRANSPARENT);
        inputView.setCursorVisible(false);
        inputView.setLongClickable(false);
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Typed or pasted characters beyond passwordLength are dropped by the filter.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshGrids(s.toString());
            }
        });
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
    }

    private void refreshGrids(String text) {
        // Cell i shows character i or stays blank. Example: text "12" fills the first two cells
        // and clears the other four.
        for (int i = 0; i < gridViews.length; i++) {
            gridViews[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
        }
    }

    /**
     * 清空并准备输入
     */
    public void initInput() {
        inputView.setText("");
        inputView.requestFocus();
    }

    /**
     * 弹出软键盘
     */
    public void showSoftInput() {
        inputView.requestFocus();
        // The keyboard request waits 200 ms after the focus request, and is skipped if no input
        // method service is returned.
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    public void setPassword(String password) {
        if (password == null) {
            password = "";
        }
        // Example: "12345678" becomes "123456". Truncating here keeps the setSelection index below
        // within the text the field holds.
        if (password.length() > passwordLength) {
            password = password.substring(0, passwordLength);
        }
        inputView.setText(password);
        // Puts the cursor at the end so further typing appends.
        inputView.setSelection(password.length());
    }

    public String getPassWord() {
        return inputView.getText().toString();
    }
}
