/*
 * Lets the user type or pick a tag and returns it as the "link_tag" result. initData requests the
 * hot tags, and a successful response fills the list view. Tapping a row copies that tag into the
 * edit box. The right title button requires a non-blank trimmed tag before it sets RESULT_OK and
 * finishes.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.ShowDesginAction;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设计标签设置页面
 */
public class SetLinkTagActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
	private EditText tagEditText;
	private TextView countTextView;
	private ListView hotTagListView;
	/**
	 * Filled only by a successful hot tag response. The item click reads it by position, so rows
	 * and entries line up one to one.
	 */
	private List<String> hotTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_set_link_tag;
	}

	@Override
	protected void initData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", this.mApp.getToken());
		this.sendHttpRequest(params, ShowDesginAction.HOT_TAG);
	}

	@Override
	protected void initView() {
		this.tagEditText = (EditText) this.findViewById(R.id.tag_edit_text);
		this.countTextView = (TextView) this.findViewById(R.id.edit_text_count_text_view);
		this.hotTagListView = (ListView) this.findViewById(R.id.hot_tag_list_view);
	}

	@Override
	protected void setupView() {
		this.mTitleTextView.setText(this.getResources().getString(R.string.title_set_tag));
		this.mRightTextView.setVisibility(View.VISIBLE);
		this.mRightTextView.setText(this.getResources().getString(R.string.finish));

		this.mRightTextView.setOnClickListener(this);

		// Starts the counter at 0 before any text is typed.
		this.countTextView.setText(String.format(this.getResources().getString(R.string.tag_count), 0));

		this.tagEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 超过16个字时计数显示为0
				if (16 - s.length() >= 0) {
					SetLinkTagActivity.this.countTextView.setText(String.format(SetLinkTagActivity.this.getResources().getString(R.string.tag_count), s.length()));
				} else {
					SetLinkTagActivity.this.countTextView.setText(String.format(SetLinkTagActivity.this.getResources().getString(R.string.tag_count), 0));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.hotTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Replacing the text fires the watcher above, so the counter updates too.
				SetLinkTagActivity.this.tagEditText.setText(SetLinkTagActivity.this.hotTags.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image_view: {
			this.finish();
			break;
		}
		case R.id.right_text_view: {
			// The tag is trimmed, so one made only of spaces counts as empty and shows a toast
			// instead of closing the page.
			String curTag = this.tagEditText.getText().toString().trim();
			if (TextUtils.isEmpty(curTag)) {
				Toast.makeText(this.mContext, R.string.tip_tag_empty_fail, Toast.LENGTH_LONG).show();
				return;
			}
			Intent returnIntent = new Intent();
			returnIntent.putExtra("link_tag", curTag);
			this.setResult(RESULT_OK, returnIntent);
			this.finish();
			break;
		}
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	@Override
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
		// Only events the base class leaves unhandled are processed; true is returned in every
		// case.
		if (!super.onReceiveHttpResponseEvent(event)) {
			if (ShowDesginAction.HOT_TAG.equals(event.actionEnum)) {
				if (event.eventType == EventStatusEnum.FAIL.ordinal()) {

				} else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
					// A NOT_ZERO status shows a toast saying the hot tags could not be loaded.
					Toast.makeText(this.mContext, R.string.tip_get_hot_tag_fail, Toast.LENGTH_LONG).show();
				} else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
					JSONObject responseObject = JSONObject.parseObject((String) event.obj);
					// The adapter is set only when "hotTags" is present; otherwise the list stays
					// empty and hotTags stays null.
					if (responseObject != null && !responseObject.isEmpty() && responseObject.containsKey("hotTags")) {
						this.hotTags = JSONObject.parseArray(responseObject.getString("hotTags"), String.class);
						this.hotTagListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_hot_tag, this.hotTags));
					}
				}
			}
		}
		return true;
	}

}
