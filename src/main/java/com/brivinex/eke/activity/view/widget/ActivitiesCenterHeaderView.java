/*
 * Header view with a search box and a search button that reports keywords to an OnSearchListener.
 * The button sends the trimmed text when it is not empty. A text watcher shows the button only
 * while there is text and, once the box has stayed empty for one second, reports the current
 * keyword through the same callback.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvemex.activity.R;

public class ActivitiesCenterHeaderView extends FrameLayout implements View.OnClickListener {
    private EditText searchEdit;
    private TextView searchButton;
    private OnSearchListener listener;
    private Context context;
    /**
     * Latest raw text of the box, written on every edit and read by the delayed callback when it
     * runs rather than when it is posted.
     */
    private String keyword;

    public ActivitiesCenterHeaderView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ActivitiesCenterHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ActivitiesCenterHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // inflate view
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_activities_center, this);
        // init view
        searchEdit = (EditText) view.findViewById(R.id.search_info_edit);
        searchButton = (TextView) view.findViewById(R.id.search_btn_tv);

        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn_tv:
                // This trimmed local copy shadows the keyword field, so text made only of spaces
                // never triggers a search from the button.
                String keyword = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword) && listener != null) {
                    listener.onSearch(keyword);
                }
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // Created with the view, so the delayed callback runs on the thread that built the view.
        private Handler handler = new Handler();
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listener.onSearch(keyword);
            }
        };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = searchEdit.getText().toString();
            keyword = content;
            if (content != null && content.length() > 0){
                if (searchButton.getVisibility() == GONE){
                    searchButton.setVisibility(VISIBLE);
                }
            } else {
                if (searchButton.getVisibility() == VISIBLE){
                    searchButton.setVisibility(GONE);
                }
            }
            // Each edit cancels any pending callback, so typing again within the second stops the
            // empty-box report, and only an empty box posts a new one.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            if (TextUtils.isEmpty(content)) {
                handler.postDelayed(runnable, 1000);
            }
        }
    };

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public interface OnSearchListener {
        void onSearch(String keyword);
    }
}
