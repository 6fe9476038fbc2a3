/*
 * Builds one numeric entry row for each of three fixed performance entries and sends the entered
 * values back to the calling screen. initData fills performanceBeans, and setUpViews reads it to
 * inflate the rows, so setUpViews must run after initData. Each row's TextWatcher cleans the typed
 * text and stores it in that row's bean. Pressing the right title button fills in empty or
 * half-typed values and returns the whole list under the "data" extra with RESULT_OK.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.model.vo.ChatPerformanceBean;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatSendPerformanceActivity extends
		BaseTitleHttpEventDispatchActivity<GuideAppLike> {

	/**
	 * Parent of the inflated rows, which are appended in list order.
	 */
	private LinearLayout	containerLayout;
	/**
	 * One bean per row. The bean is also where each row's text is kept, because a row's
	 * TextWatcher writes into the bean captured for that row.
	 */
	private List<ChatPerformanceBean> performanceBeans;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chat_send_performance;
	}

	@Override
	protected void initData() {
		performanceBeans = new ArrayList<>();

		ChatPerformanceBean chatPerformanceBean1 = new ChatPerformanceBean();
		chatPerformanceBean1.setTitle("销售额");
		chatPerformanceBean1.setUnit("元");
		// Used as the LengthFilter limit for this row, so the point and the decimals count toward
		// it: 8 allows "12345.67".
		chatPerformanceBean1.setMaxLength(8);

		ChatPerformanceBean chatPerformanceBean2 = new ChatPerformanceBean();
		chatPerformanceBean2.setTitle("订单数");
		chatPerformanceBean2.setUnit("单");
		chatPerformanceBean2.setMaxLength(3);

		ChatPerformanceBean chatPerformanceBean3 = new ChatPerformanceBean();
		chatPerformanceBean3.setTitle("粉丝数");
		chatPerformanceBean3.setUnit("人");
		chatPerformanceBean3.setMaxLength(4);

		performanceBeans.add(chatPerformanceBean1);
		performanceBeans.add(chatPerformanceBean2);
		performanceBeans.add(chatPerformanceBean3);
	}

	@Override
	protected void initView() {
		containerLayout = (LinearLayout) findViewById(R.id.container);
	}

	@Override
	protected void setUpViews() {
		titleTextView.setText(R.string.send_performance);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(R.string.send);
		rightTextView.setOnClickListener(this);

		for (int i = 0; i < performanceBeans.size(); i++) {
			final ChatPerformanceBean chatPerformanceBean = performanceBeans.get(i);
			View item_send_performance_item = LayoutInflater.from(mContext)
					.inflate(R.layout.item_send_performance_item, null);
			TextView title_text_view = (TextView) item_send_performance_item
					.findViewById(R.id.title_text_view);
			final EditText content_text_view = (EditText) item_send_performance_item
					.findViewById(R.id.content_text_view);
			// The decimal flag lets the keyboard offer a point as well as digits.
			content_text_view.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			TextView unit_text_view = (TextView) item_send_performance_item
					.findViewById(R.id.unit_text_view);

			content_text_view.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// keep at most two decimal places
					if (s.toString().contains(".")) {
						// Counts the characters after the point. For "12.345" that is 6 - 1 - 2 =
						// 3, so the text is cut to "12.34".
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 3);
							// setText fires this watcher again with the shortened text, and that
							// nested call stores it in the bean. The outer call then keeps
							// checking its local copy of s.
							content_text_view.setText(s);
							content_text_view.setSelection(content_text_view.getText().length());
						}
					}
					if (s.toString().trim().equals(".")) {
						s = "0" + s;
						content_text_view.setText(s);
						// A lone "." becomes "0.", with the cursor after the point.
						content_text_view.setSelection(2);
					}

					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						// A leading zero followed by anything but a point collapses to "0", so
						// "05" becomes "0". The early return skips storing, which the nested call
						// triggered by setText handles.
						if (!s.toString().substring(1, 2).equals(".")) {
							content_text_view.setText(s.subSequence(0, 1));
							content_text_view.setSelection(1);
							return;
						}
					}
					// limit the integer part to seven digits
					if (!s.toString().contains(".")) {
						// A value with no point keeps at most seven digits, so "12345678" becomes
						// "1234567".
						if (s.toString().trim().length() > 7) {
							content_text_view.setText(s.subSequence(0, 7));
							content_text_view.setSelection(7);
							return;
						}
					} else {
						if (s.toString().indexOf(".") > 7) {
							// Drops the character at index 7, the eighth digit, and keeps
							// everything from the point on: "12345678.5" becomes "1234567.5".
							content_text_view.setText(s.subSequence(0, 7).toString()
									+ s.subSequence(8, s.length()).toString());
							content_text_view.setSelection(7);
							return;
						}
					}
					// Reads from the view rather than s, because an earlier setText in this call
					// may have replaced the text.
					String string = content_text_view.getText().toString().trim();
					chatPerformanceBean.setContent(string);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			InputFilter[] filters = { new InputFilter.LengthFilter(
					chatPerformanceBean.getMaxLength()) };
			// The filter is installed after the watcher and before the initial setText, so that
			// first fill also passes through both of them.
			content_text_view.setFilters(filters);

			title_text_view.setText(chatPerformanceBean.getTitle());
			content_text_view.setText(chatPerformanceBean.getContent());
			unit_text_view.setText(chatPerformanceBean.getUnit());
			containerLayout.addView(item_send_performance_item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_image_view:
				ChatSendPerformanceActivity.this.finish();
				break;
			case R.id.right_text_view:
				hidenSoftInput();
				// A bean's content is only written by its row's watcher, so a row the user never
				// touched is still empty here and becomes "0".
				for (int i = 0; i < performanceBeans.size(); i++) {
					ChatPerformanceBean chatPerformanceBean = performanceBeans
							.get(i);
					// Before sending, an empty value becomes "0". A two-character value ending in a
					// point, such as "0." or "5.", keeps its digit; other ones holding a point become "0".
					if (TextUtils.isEmpty(chatPerformanceBean.getContent())) {
						chatPerformanceBean.setContent("0");
					} else if (chatPerformanceBean.getContent().length() == 2
							&& chatPerformanceBean.getContent().contains(".")) {
						chatPerformanceBean.setContent(chatPerformanceBean.getContent().endsWith(".")
								? chatPerformanceBean.getContent().substring(0, 1) : "0");
					}
				}

				Intent intent = new Intent();
				// The list goes into the extra as one object cast to Serializable. The caller
				// reads it back under the "data" key.
				intent.putExtra("data", (Serializable) performanceBeans);
				setResult(Activity.RESULT_OK, intent);
				ChatSendPerformanceActivity.this.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Adds no handling of its own; the result the base class returns is returned unchanged.
	 */
	@Override
	@Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
		return super.onReceiveHttpResponseEvent(eventMessage);
	}

}
