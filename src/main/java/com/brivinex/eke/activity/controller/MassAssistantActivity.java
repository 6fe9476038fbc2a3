/*
 * Shows the saved mass-send messages in a paged list and lets the user open or delete them; they
 * are chat rows of type 88, newest creation time first. initData builds the row adapter and the
 * shared query, initListeners wires the list and starts the first page load, and each ChatPageTask
 * posts its result to LoadResultHandler, which fills chatInfos and decides whether more pages may
 * load. Two preference flags keyed by the sales id, one for new and one for deleted mass messages,
 * make onResume reload the list. Tapping a row opens MoreCustomerChatActivity, and long-pressing
 * it offers deletion from both the database and the list.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.LongClickActionEnum;
import com.brivinex.eke.activity.common.chat.ChatMessageParser;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.ChatInfoDao;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.db.dao.CustomerBeanDao;
import com.brivinex.eke.activity.service.task.ChatPageTask;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MassAssistantActivity extends
		BaseTitleActivity<GuideAppLike> implements android.view.View.OnClickListener {
	private RefreshNestedListViewLayout refreshLayout;
	private RelativeLayout emptyLayout;
	private TextView emptyTextView;

	/* 标记是首次加载还是加载更多（上拉加载） */
	private final static int REQUEST_LOAD_FIRST = 1;
	/**
	 * Both codes are handed to each ChatPageTask and matched against msg.what in
	 * LoadResultHandler: a first load replaces chatInfos, while a load-more appends to it.
	 */
	private final static int REQUEST_LOAD_MORE = 2;
	private LoadResultHandler loadHandler;
	private long salesId;

	/**
	 * Backing list shared by the adapter, the handler and deleteMessage; every change in this file
	 * is made in place and followed by notifyDataSetChanged so the adapter sees it.
	 */
	private List<ChatInfo> chatInfos;
	private f<ChatInfo> chatInfoAdapter;
	private QueryBuilder<ChatInfo> chatInfoQuery;

	/**
	 * Label of the last tapped row, set by the item click listener and read by
	 * openActiveCustomerChat, which passes it on as the customerName extra.
	 */
	private String selectedLabelName;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mass_assistant;
	}

	@Override
	protected void initData() {
		salesId = mApp.getSalesId();
		loadHandler = new LoadResultHandler(this);
		chatInfos = new ArrayList<>();
		chatInfoAdapter = new f<ChatInfo>(mContext, R.layout.item_batch_send_list_view, chatInfos) {
			@Override
			protected void a(int position, c viewHolder, ChatInfo item) {
				if (item != null) {
					TextView labelTextView = (TextView) viewHolder.a(R.id.lable_text_view);
					labelTextView.setText(item.getLabelName());

					TextView contentTextView = (TextView) viewHolder.a(R.id.content_text_view);
					String content = ChatMessageParser.describeMessage(MassAssistantActivity.this.mContext, item);
					if (item.getContentType() == null || item.getContentType().shortValue() == 0) {
						contentTextView.setText(EmojiManager.toEmojiSpannable(mContext, content));
					} else {
						contentTextView.setText(content);
					}

					TextView timeTextView = (TextView) viewHolder.a(R.id.header_title_text_view);
					Long timeMillis = item.getSendTime() == null ? item.getCreateTime() : item.getSendTime();
					String timeDescribe = DateUtils.formatTimestamp(timeMillis.longValue());
					timeTextView.setText(timeDescribe);
				}
			}
		};

		// One query is reused by every ChatPageTask. Because it sorts by descending create time,
		// row 0 is always the newest message, which deleteMessage relies on.
		chatInfoQuery = mDaoSession.queryBuilder(ChatInfo.class);
		chatInfoQuery.where(ChatInfoDao.Properties.Type.eq(Integer.valueOf(88)), new WhereCondition[0]);
		chatInfoQuery.orderDesc(new Property[] { ChatInfoDao.Properties.CreateTime });

		// Clearing the deletion flag here means onResume only reloads for a deletion flagged after
		// this screen was set up.
		PreferenceUtils.putBoolean(mContext, salesId + "_delete_mass_message", false);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {
		initViews();
		initListeners();
	}

	protected void initViews() {
		refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_relative_layout);
		emptyTextView = (TextView) findViewById(R.id.empty_text_view);
	}

	protected void initListeners() {
		titleTextView.setText(R.string.batch_send_assistant);
		emptyTextView.setText("暂无群发记录");

		// Pull-to-refresh is off, so the list only grows through the auto-load listener below.
		refreshLayout.setRefreshUsable(false);
		refreshLayout.setAdapter(chatInfoAdapter);
		refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
			@Override
			public void a() {
				// Asks for the next page with the current row count and the page size 18; with 36
				// rows shown the task gets 36 and 18, and the handler appends what comes back.
				new ChatPageTask<ChatInfo>(loadHandler, chatInfoQuery, REQUEST_LOAD_MORE)
						.execute(new Integer[] {
								chatInfos.size(),
								18 });
			}
		});
		((RefreshListView) refreshLayout.getRefreshableView())
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View arg1,
							int position, long arg3) {
						ChatInfo info = (ChatInfo) adapterView.getItemAtPosition(position);
						selectedLabelName = info.getLabelName();
						// The 48小时 label does not open the chat directly; openActiveCustomerChat
						// first checks that at least one customer was active recently.
						if (selectedLabelName.equals("48小时")) {
							openActiveCustomerChat();
						} else {
							Intent intent = new Intent(MassAssistantActivity.this,
									MoreCustomerChatActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(
									"customerName", selectedLabelName);
							intent.putExtras(bundle);
							startActivity(intent);
						}

					}
				});
		((RefreshListView) refreshLayout.getRefreshableView())
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView, View arg1,
							int position,
							long arg3) {
						// A null item returns false, so no dialog appears and the long press is
						// not consumed.
						final ChatInfo info = chatInfoAdapter.getItem(position);
						if (info == null) { return false; }

						// The menu has a single entry whose type field picks the action in the
						// dialog callback; only DELETE is handled.
						final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("text", "删除");
						item.put("type", LongClickActionEnum.DELETE);
						items.add(item);
						final SimpleAdapter adapter = new SimpleAdapter(mContext, items,
								R.layout.item_simple_text_view,
								new String[] { "text" },
								new int[] { R.id.text_view });

						MaterialDialog dialog = new MaterialDialog.Builder(mContext)
								.backgroundColorRes(R.color.white)
								.adapter(adapter, new MaterialDialog.ListCallback() {
									@Override
									public void onSelection(MaterialDialog dialog, View itemView,
											int which, CharSequence text) {
										dialog.dismiss();
										Map<String, Object> item = (HashMap<String, Object>) adapter.getItem(which);
										switch ((LongClickActionEnum) item.get("type")) {
											case DELETE:
												deleteMessage(info);
												break;
										}
									}
								}).build();
						dialog.show();
						return true;
					}
				});

		// When the new-message flag is already set, the first load is skipped here because the
		// branch in onResume that handles this flag clears it and loads the first page itself, so
		// only one initial request is made.
		if (!PreferenceUtils.getBoolean(mContext, salesId + "_new_mass_message", false)) {
			new ChatPageTask<ChatInfo>(loadHandler, chatInfoQuery, REQUEST_LOAD_FIRST)
					.execute(new Integer[] { 0, 18 });
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading so it triggers a single reset: the rows are emptied
		// and a fresh page of 18 from 0 is requested.
		if (PreferenceUtils.getBoolean(mContext, salesId + "_new_mass_message", false)) {
			PreferenceUtils.putBoolean(mContext, salesId + "_new_mass_message", false);

			chatInfos.clear();
			chatInfoAdapter.notifyDataSetChanged();
			chatInfoAdapter.a(false);
			new ChatPageTask<ChatInfo>(loadHandler, chatInfoQuery, REQUEST_LOAD_FIRST)
					.execute(new Integer[] { 0, 18 });
		} else if (PreferenceUtils.getBoolean(mContext, salesId + "_delete_mass_message", false)) {
			// After a deletion flagged elsewhere, the first page is reloaded with one row fewer
			// than currently shown; for example, 20 rows shown leads to a request of 0 and 19.
			PreferenceUtils.putBoolean(mContext, salesId + "_delete_mass_message", false);

			new ChatPageTask<ChatInfo>(loadHandler, chatInfoQuery, REQUEST_LOAD_FIRST)
					.execute(
							new Integer[] { 0, chatInfos.size() - 1 });
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_image_view:
				finish();
				break;
		}
	}

	private void openActiveCustomerChat() {
		QueryBuilder<CustomerBean> customerQuery = mDaoSession
				.queryBuilder(CustomerBean.class);
		// customers active within the last 48 hours
		customerQuery.where(CustomerBeanDao.Properties.OwnId
				.eq(mApp.getSalesId()),
				CustomerBeanDao.Properties.LastActiveTime
						.gt(System.currentTimeMillis() - 172800000L));
		// The cutoff is now minus 172800000 ms, which is 48 × 3600 × 1000. Only a non-empty result
		// opens the chat screen; otherwise a toast is shown.
		List<CustomerBean> customBeanList = customerQuery.list();
		if (customBeanList != null && customBeanList.size() > 0) {
			Intent intent = new Intent(mContext,
					MoreCustomerChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(
					"customerName", selectedLabelName);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			ToastUtils.show(mContext, "无48小时会员");
		}
	}

	private void deleteMessage(ChatInfo info) {
		if (chatInfos == null || chatInfos.size() <= 0) { return; }

		// Searches from the end for the row with the same id; if the item is no longer listed,
		// index stays -1 and nothing is deleted.
		int index = -1;
		for (int i = chatInfos.size() - 1; i >= 0; i--) {
			ChatInfo _info = chatInfos.get(i);
			if (info.getId().equals(_info.getId())) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			List<Long> logIds = new ArrayList<Long>();
			logIds.add(info.getId());
			ChatRecordHelper.deleteChatInfos(mDaoSession, logIds);
			// Deleting row 0, the newest message, also calls refreshRecordFromLatestInfo with the
			// message's recipient id.
			if (index == 0) {
				ChatRecordHelper.refreshRecordFromLatestInfo(mContext, mDaoSession, salesId,
						info.getTo().longValue(), 4);
			}
			chatInfos.remove(index);
			chatInfoAdapter.notifyDataSetChanged();
			// Once the last row is gone, the list is hidden and the empty layout is shown instead.
			if (chatInfos.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Receives ChatPageTask results on the looper of the thread that created it. The activity is
	 * held only through a WeakReference, so a result arriving after the activity is collected is
	 * dropped, as is one arriving before refreshLayout is bound.
	 */
	private static class LoadResultHandler extends Handler {
		protected WeakReference<MassAssistantActivity> activityRef;

		public LoadResultHandler(MassAssistantActivity activity) {
			this.activityRef = new WeakReference<MassAssistantActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			MassAssistantActivity activity = activityRef.get();
			if (activity == null || activity.refreshLayout == null) { return; }

			switch (msg.what) {
				case REQUEST_LOAD_FIRST:
					List<ChatInfo> resultListAtFirst = (List<ChatInfo>) msg.obj;
					boolean hasMoreAtFirst = false;
					// A null or empty first page clears the list; otherwise the page replaces it.
					// More pages are assumed only when a full page of 18 came back and arg1 is not
					// 1, so 18 rows with arg1 of 0 enables auto-load while 17 rows disables it.
					if (resultListAtFirst != null && resultListAtFirst.size() > 0) {
						activity.chatInfos.clear();
						activity.chatInfos.addAll(resultListAtFirst);
						activity.chatInfoAdapter.notifyDataSetChanged();
						if (resultListAtFirst.size() >= 18 && msg.arg1 != 1) {
							hasMoreAtFirst = true;
						}
					} else {
						activity.chatInfos.clear();
						activity.chatInfoAdapter.notifyDataSetChanged();
					}
					// Auto-load is enabled only when more rows may exist, before the layout
					// state is checked.
					activity.refreshLayout.setAutoLoadUsable(hasMoreAtFirst);
					if (activity.refreshLayout.i()) {
						activity.refreshLayout.c(hasMoreAtFirst);
					} else if (activity.refreshLayout.j()) {
						activity.refreshLayout.c();
					}
					break;

				case REQUEST_LOAD_MORE:
					// Load-more appends rather than replaces; a null or empty page leaves the rows
					// untouched and turns auto-load off.
					List<ChatInfo> resultListAtMore = (List<ChatInfo>) msg.obj;
					boolean hasMoreAtMore = false;
					if (resultListAtMore != null && resultListAtMore.size() > 0) {
						activity.chatInfos.addAll(resultListAtMore);
						activity.chatInfoAdapter.notifyDataSetChanged();
						if (resultListAtMore.size() >= 18
								&& msg.arg1 != 1) {
							hasMoreAtMore = true;
						}
					}
					activity.refreshLayout.setAutoLoadUsable(hasMoreAtMore);
					if (activity.refreshLayout.i()) {
						activity.refreshLayout.c(hasMoreAtMore);
					} else if (activity.refreshLayout.j()) {
						activity.refreshLayout.c();
					}
					break;
			}
		}
	}
}
