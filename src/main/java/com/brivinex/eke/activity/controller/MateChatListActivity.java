/*
 * Lists the stored chat records of type 2 or 3 that belong to the current sales id, newest send
 * time first, and opens or deletes them. refreshList rereads the database into chatRecords and
 * makes sure the adapter exists before notifying it. It runs on every onResume, on each of four
 * local broadcast actions and on each ChatParsedHolder event. Tapping a row opens
 * ChatCustomerActivity with extras chosen by the record type, and long-pressing it offers deletion
 * from both the database and the list.
 */
package com.brivinex.eke.activity.controller;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.adapter.CustomerChatRecordAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.chat.ChatParsedHolder;
import com.brivinex.eke.activity.common.Enum.LongClickActionEnum;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.CustomerChatRecord;
import com.brivinex.eke.activity.db.dao.CustomerChatRecordDao;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.fennonix.lib.manager.activity.BaseTitleEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MateChatListActivity extends BaseTitleEventDispatchActivity<GuideAppLike>
							      implements View.OnClickListener {
	private ListView talkListView;
	private CustomerChatRecordAdapter chatAdapter;
	/**
	 * Created once and refilled in place by loadChatRecords, because this same object is handed to
	 * the adapter and read by the click listeners.
	 */
	private List<CustomerChatRecord> chatRecords = new ArrayList<CustomerChatRecord>();
	private LocalBroadcastManager localBroadcastManager = null;

	/**
	 * 新增/加入/移除 会员
	 */
	private BroadcastReceiver userMessageReceiver = new BroadcastReceiver() {
		// The action check repeats the four actions registered in registerUserReceiver, so only
		// those trigger a reload.
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.fennonix.guide.user_message".equals(intent.getAction())
					|| "com.fennonix.guide.mate_user_message".equals(intent.getAction())
					|| "com.fennonix.guide.add_user".equals(intent.getAction())
					|| "com.fennonix.guide.remove_use".equals(intent.getAction())) {
				refreshList();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver registered here is unregistered in onDestroy, so it stays registered for
		// the activity's lifetime.
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		registerUserReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(userMessageReceiver);
	}

	private void registerUserReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonix.guide.user_message");
		filter.addAction("com.fennonix.guide.mate_user_message");
		filter.addAction("com.fennonix.guide.add_user");
		filter.addAction("com.fennonix.guide.remove_use");
		localBroadcastManager.registerReceiver(userMessageReceiver, filter);
	}

	/**
	 * Every parsed chat event rebuilds the list; with ThreadMode.POSTING this runs on whichever
	 * thread posted the event.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
	public void onReceiveGroupChatEventMessage(ChatParsedHolder holder) {
		refreshList();
	}

	/**
	 * The order matters: data is reloaded first, then initAdapter creates the adapter on the first
	 * call, so the notify below never sees a null adapter.
	 */
	private void refreshList() {
		loadChatRecords();
		initAdapter();
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	private void loadChatRecords() {
		QueryBuilder<CustomerChatRecord> ccrQuery = mDaoSession.queryBuilder(CustomerChatRecord.class);
		// The owner id must equal the current sales id. The list is cleared even when the query
		// returns nothing, so a refresh can empty the view.
		ccrQuery.where(
				ccrQuery.or(
						CustomerChatRecordDao.Properties.Type.eq(Integer.valueOf(2)),
						CustomerChatRecordDao.Properties.Type.eq(Integer.valueOf(3))),
				CustomerChatRecordDao.Properties.OwnId.eq(Long.valueOf(mApp.getSalesId())));
		ccrQuery.orderDesc(new Property[] { CustomerChatRecordDao.Properties.SendTime });

		List<CustomerChatRecord> records = ccrQuery.list();
		chatRecords.clear();
		if (records != null && records.size() > 0) {
			chatRecords.addAll(records);
		}
	}

	@SuppressLint("InflateParams")
	private void initAdapter() {
		// The adapter and both listeners are set up only once, and later calls do nothing, which
		// lets refreshList call this on every refresh.
		if (chatAdapter == null) {
			chatAdapter = new CustomerChatRecordAdapter(mContext, mImageLoader, chatRecords);
			talkListView.setAdapter(chatAdapter);

			talkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Type 2 opens the group chat by its group id with type 1. Type 3 builds a
					// CustomerVo from the other party's id, avatar and name and opens it with type
					// 2. Other types do nothing.
					CustomerChatRecord record = chatRecords.get(position);
					if (record != null) {
						if (record.getType().intValue() == 2) {
							Intent intent = new Intent(mContext, ChatCustomerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putLong("data", record.getGroupId());
							bundle.putInt("type", 1);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (record.getType().intValue() == 3) {
							CustomerVo customerVo = new CustomerVo();
							customerVo.setId(record.getOther());
							customerVo.setAvatar(record.getOtherAvatar());
							customerVo.setName(record.getOtherName());
							
							Intent intent = new Intent(mContext, ChatCustomerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", 2);
							bundle.putSerializable("customer_info", customerVo);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			});

			talkListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View arg1,
						int position, long arg3) {
					CustomerChatRecord chatRecord = (CustomerChatRecord) adapterView.getItemAtPosition(position);
					// A record of type 0 whose other party is 8 cannot be deleted: returning false
					// leaves the long press unconsumed and shows no dialog.
					if (chatRecord.getType().intValue() == 0
							&& chatRecord.getOther().longValue() == 8L) {
						return false;
					}
					showDeleteDialog(chatRecord.getId());
					return true;
				}
			});
		}
	}

	/**
	 * Builds a one-entry menu whose type field picks the action. On DELETE the record is found by
	 * id, searching from the end of the list, then removed from the database and from chatRecords.
	 * A null id or one no longer listed leaves index at -1, and nothing is deleted.
	 */
	private void showDeleteDialog(final Long recordId) {
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("text", "删除");
		item.put("type", LongClickActionEnum.DELETE);
		items.add(item);
		final SimpleAdapter adapter = new SimpleAdapter(mContext, items, R.layout.item_simple_text_view,
				new String[] { "text" }, new int[] { R.id.text_view });

		MaterialDialog dialog = new MaterialDialog.Builder(mContext)
				.backgroundColorRes(R.color.white)
				.adapter(adapter, new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
						dialog.dismiss();
						Map<String, Object> item = (HashMap<String, Object>) adapter.getItem(which);
						switch ((LongClickActionEnum) item.get("type")) {
						case DELETE:
							int index = -1;
							for (int i = chatRecords.size() - 1; i >= 0; i--) {
								CustomerChatRecord _record = chatRecords.get(i);
								if (recordId != null && _record.getId() != null
										&& recordId.longValue() == _record.getId().longValue()) {
									index = i;
									break;
								}
							}
							if (index != -1) {
								ChatRecordHelper.deleteChatRecord(mDaoSession, recordId.longValue());
								chatRecords.remove(index);
								chatAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}).build();
		dialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image_view:
			finish();
			break;
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mate_chat_list;
	}

	@Override
	protected void initViews() {
		talkListView = (ListView) findViewById(R.id.talk_list_view);
		titleTextView.setText(R.string.mate_chat_record_manager);
	}

	@Override
	protected void initListeners() {
		initAdapter();
		backImageView.setOnClickListener(this);
	}

	@Override
	protected void initData() {}
}
