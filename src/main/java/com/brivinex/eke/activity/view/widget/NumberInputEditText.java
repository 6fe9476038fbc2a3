/*
 * A quantity field with plus and minus buttons. It inflates its own layout into this LinearLayout
 * in onFinishInflate, so the child views and listeners exist only after that. The text box is the
 * source of truth: getValue and both buttons parse the current text, while the value field keeps
 * the last number they or setValue wrote. Unparseable text is reset to 0 with a toast before a
 * button acts.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.ToastUtils;

/*
* 带有 + - 功能的 输入框
* */
public class NumberInputEditText extends LinearLayout {

    private EditText editText;
    private Button addButton;
    private Button minusButton;
    private int value = 1;
    private Context context;

    public NumberInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The children are not created here; they come from onFinishInflate.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls in bindViews can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.input_number_edit_control, this);
        bindViews();
        setClickListeners();
    }

    public int getValue() {
        int num;
        String numStr = editText.getText().toString();
        if (!TextUtils.isEmpty(numStr)) {
            // Reads the text on every call rather than the value field. Empty text counts as 1,
            // and so does text that does not parse as an int.
            try {
                num = Integer.parseInt(numStr);
            } catch (NumberFormatException e) {
                num = 1;
            }
        } else {
            num = 1;
        }
        return num;
    }

    /**
     * Updates both the field and the text, so a later getValue returns this number.
     */
    public void setValue(int value) {
        this.value = value;
        editText.setText(String.valueOf(this.value));
    }

    private void bindViews() {
        editText = (EditText) findViewById(R.id.input_edit_text);
        addButton = (Button) findViewById(R.id.add_button);
        minusButton = (Button) findViewById(R.id.minus_button);
        // Shows the starting value of 1 before any input.
        editText.setText(String.valueOf(value));
    }

    public void setClickListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text "7" becomes 8. Empty text counts as 0 and becomes 1. Text "abc", or a
                // number too large for an int, resets to 0 with a toast and then becomes 1.
                // 2147483647 wraps to -2147483648.
                String valueStr = editText.getText().toString();
                if (!TextUtils.isEmpty(valueStr)) {
                    try {
                        value = Integer.parseInt(valueStr);
                    } catch (NumberFormatException e) {
                        value = 0;
                        editText.setText(String.valueOf(value));
                        ToastUtils.showToast(context, R.string.non_int_hint);
                    }
                } else {
                    value = 0;
                }
                value++;
                editText.setText(String.valueOf(value));
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text "5" becomes 4. Text "1" or empty text stays unchanged, and unparseable text
                // is left showing "0" after the toast.
                String valueStr = editText.getText().toString();
                if (!TextUtils.isEmpty(valueStr)) {
                    try {
                        value = Integer.parseInt(valueStr);
                    } catch (NumberFormatException e) {
                        value = 0;
                        editText.setText(String.valueOf(value));
                        ToastUtils.showToast(context, R.string.non_int_hint);
                    }
                } else {
                    value = 0;
                }
                // Decrements only values above 1, so the buttons never take the value below 1
                // unless the user types a lower number.
                if (value > 1) {
                    value--;
                    editText.setText(String.valueOf(value));
                }
            }
        });
    }

    public EditText getEditText(){
        return editText;
    }
}
