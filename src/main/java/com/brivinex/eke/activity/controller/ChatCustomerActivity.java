/*
 * Chat screen for one customer, a colleague or a colleague group. initData reads the own sales id
 * and the extras, and it closes the page when a one-to-one chat has no customer id. initListener
 * then builds the list, registers for local message broadcasts, loads the newest history page and
 * marks the chat as read. Older pages are loaded by ChatLoadTask and returned through ChatHandler,
 * which puts them in front of the list. A sent message is stored locally with status 2 and shown
 * at once, then updated when the send response arrives. The creation time in milliseconds links
 * the local row, the list item and the response.
 */
package com.brivinex.eke.activity.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ChatAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.chat.ChatParsedWrapper;
import com.brivinex.eke.activity.common.chat.ChatMessageParser;
import com.brivinex.eke.activity.common.chat.Model.ChatDesign;
import com.brivinex.eke.activity.common.chat.Model.ChatGoods;
import com.brivinex.eke.activity.common.chat.Model.ChatParsed;
import com.brivinex.eke.activity.common.util.AudioPlayer;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.controller.business.ShareDesignControlActivity;
import com.brivinex.eke.activity.controller.goods.GoodsDetailFragment;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.ChatInfoDao;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.http.MessageHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.service.task.ChatLoadTask;
import com.brivinex.eke.activity.view.fragment.ShareDesign.DesignDetailFragment;
import com.brivinex.eke.activity.view.widget.chatview.ChatListView;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 与一位顾客（或同事群）的聊天页。
 * extras：customer_info 顾客（CustomerVo）；preset_text 预填的输入内容；
 * type 1 为群聊（data 为群 id），2 为同事列表里的单聊，其余（如 8 系统顾问）为顾客单聊。
 * 历史消息从本地库分页读取，文字消息经 Message.SEND_MSG（群聊 Mate.SEND_GROUP_MSG）发送，
 * 收到的新消息由 PushCoreService 的广播 / ChatParsedWrapper 事件带入。
 */
public class ChatCustomerActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike>
        implements View.OnClickListener {

    /**
     * The what-code passed to ChatLoadTask, and the only message ChatHandler acts on.
     */
    private static final int MSG_LOAD_HISTORY = 100;
    /**
     * Page size for history. A page with fewer rows than this turns pull-to-refresh off.
     */
    private static final int MAX_HISTORY_LOAD = 20;
    /**
     * Text is the only type this page sends, and the only type copied on long press.
     */
    private static final int CONTENT_TYPE_TEXT = 0;

    private ChatListView chatListView;
    private ListView listView;
    private EditText inputEditText;
    private Button sendButton;

    private ChatAdapter chatAdapter;
    /**
     * Kept oldest first: index 0 is the oldest loaded message, and its createTime is the cursor
     * for the next older page.
     */
    private final List<ChatParsed> chatItems = Collections.synchronizedList(new ArrayList<ChatParsed>());
    private AudioPlayer audioPlayer;
    private ChatHandler handler;
    private LocalBroadcastManager broadcastManager;

    /** 1 群聊，2 同事单聊，其余顾客单聊 */
    private int chatType;
    private CustomerVo customer;
    /**
     * Read only for group chats (type 1); it stays 0 otherwise.
     */
    private long groupId;
    private long salesId;
    private String salesAvatar;
    private String presetText;

    /**
     * Takes messages delivered by local broadcast. It uses only those whose "broad_intent_key"
     * extra is a ChatInfo that belongs to this conversation.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.getSerializable("broad_intent_key") instanceof ChatInfo) {
                ChatInfo info = (ChatInfo) extras.getSerializable("broad_intent_key");
                if (belongsHere(info.getFrom(), info.getTo(), info.getGroupId())) {
                    // In a group chat customer may be null, so null is passed for the avatar and
                    // name.
                    appendChat(ChatMessageParser.parseMessage(mContext, info,
                            customer == null ? null : customer.getAvatar(),
                            customer == null ? null : customer.getName(), audioPlayer, mDaoSession));
                    // Each accepted message marks the conversation read again, so the unread count
                    // stays at zero while the page is open.
                    markRead();
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_layout;
    }

    @Override
    protected void initView() {
        chatListView = (ChatListView) findViewById(R.id.ptr_list_view);
        inputEditText = (EditText) findViewById(R.id.input_edit_text);
        sendButton = (Button) findViewById(R.id.btn_send);
        // 本页只收发文字：语音、表情与更多菜单的入口不显示
        int[] unusedViews = {R.id.switch_to_record_image_view, R.id.switch_to_text_image_view,
                R.id.record_input_linear_layout, R.id.emoji_image_view, R.id.more_image_view,
                R.id.more_container_linear_layout, R.id.record_status_relative_layout};
        // findViewById returns null for ids that are absent from the layout, and those are
        // skipped.
        for (int id : unusedViews) {
            View view = findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
        // The handler holds the activity only weakly, so a history load that finishes late does
        // not keep a closed page in memory.
        handler = new ChatHandler(this);
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        SalesBean salesBean = CommonUtils.getSalesBean(mContext);
        // Without a stored SalesBean the id comes from the app object, and salesAvatar stays null.
        if (salesBean != null && salesBean.getSales() != null) {
            salesId = salesBean.getSales().getId();
            salesAvatar = salesBean.getSales().getAvatar();
        } else {
            salesId = mApp.getSalesId();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing type gives 0, which is treated as a customer chat.
            chatType = extras.getInt("type", 0);
            customer = (CustomerVo) extras.getSerializable("customer_info");
            presetText = extras.getString("preset_text");
            if (chatType == 1) {
                groupId = extras.getLong("data", 0);
            }
        }
        // Every chat except a group chat needs a customer id, because queries, sending and the
        // audio player all use it. initListener checks isFinishing and skips its setup in this
        // case.
        if (chatType != 1 && (customer == null || customer.getId() == null)) {
            finish();
            return;
        }
        // Audio is scoped to this account and this conversation: the group id for group chats, the
        // customer id otherwise.
        audioPlayer = new AudioPlayer(String.valueOf(salesId),
                chatType == 1 ? String.valueOf(groupId) : String.valueOf(customer.getId()));

        if (chatType == 1) {
            titleTextView.setText("群聊");
        } else {
            // A remark name set by the sales account is shown in place of the customer's own name.
            String name = !TextUtils.isEmpty(customer.getNameComment()) ? customer.getNameComment() : customer.getName();
            titleTextView.setText(name);
            // The profile button is left out for id 8, the system adviser, and for colleague chats
            // (type 2).
            if (customer.getId() != 8L && chatType != 2) {
                // 顾客资料入口
                rightImageView.setImageResource(R.drawable.ic_my_customer);
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setOnClickListener(this);
            }
        }
        if (!TextUtils.isEmpty(presetText)) {
            inputEditText.setText(presetText);
            // Places the cursor after the prefilled text.
            inputEditText.setSelection(presetText.length());
        }
    }

    @Override
    protected void initListener() {
        // Returns early when initData has already finished the page, so no adapter is built, no
        // receiver is registered and no history is loaded.
        if (isFinishing()) {
            return;
        }
        listView = chatListView.getRefreshableView();
        // Keeps the list scrolled to the newest row whenever data changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatAdapter = new ChatAdapter(mContext, mApp, chatItems, 100, audioPlayer, salesAvatar, salesId);
        chatAdapter.setOnChatItemListener(chatItemListener);
        listView.setAdapter(chatAdapter);
        chatListView.setOnRefreshListener(new ChatListView.ChatListRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        sendButton.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.user_message");
        filter.addAction("com.fennonix.guide.mate_user_message");
        broadcastManager.registerReceiver(messageReceiver, filter);

        // The list is still empty here, so this query has no time bound and returns the newest
        // page.
        loadHistory();
        markRead();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // listView is set only just before the receiver is registered, so a null listView means
        // registration never happened and there is nothing to unregister.
        if (broadcastManager != null && listView != null) {
            broadcastManager.unregisterReceiver(messageReceiver);
        }
        if (handler != null) {
            // Drops any undelivered history result, so the handler does not update a destroyed
            // page.
            handler.removeCallbacksAndMessages(null);
        }
        if (audioPlayer != null) {
            audioPlayer.stopPlay();
            audioPlayer.release();
        }
    }

    /**
     * 从本地库读取更早的 MAX_HISTORY_LOAD 条消息（以已显示的最早一条的创建时间分页）。
     */
    private void loadHistory() {
        QueryBuilder<ChatInfo> queryBuilder = mDaoSession.queryBuilder(ChatInfo.class);
        if (chatType == 1) {
            queryBuilder.where(ChatInfoDao.Properties.GroupId.eq(groupId));
        } else {
            long customerId = customer.getId();
            // One-to-one chats match rows with no group (null or 0) sent in either direction
            // between the customer and this sales account.
            queryBuilder.where(queryBuilder.or(ChatInfoDao.Properties.GroupId.isNull(), ChatInfoDao.Properties.GroupId.eq(0)),
                    queryBuilder.or(
                            queryBuilder.and(ChatInfoDao.Properties.From.eq(customerId), ChatInfoDao.Properties.To.eq(salesId)),
                            queryBuilder.and(ChatInfoDao.Properties.From.eq(salesId), ChatInfoDao.Properties.To.eq(customerId))));
        }
        if (chatItems.size() > 0) {
            // Pages by time: only rows older than the oldest shown one are read. Example: if the
            // oldest item has createTime 5000, the next page has createTime < 5000.
            queryBuilder.where(ChatInfoDao.Properties.CreateTime.lt(chatItems.get(0).getCreateTime()));
        }
        // Newest first, so the page limit keeps the rows closest to the cursor. ChatHandler then
        // reverses them into display order.
        queryBuilder.orderDesc(ChatInfoDao.Properties.CreateTime);
        ChatLoadTask task;
        if (chatType == 1) {
            // A group chat gives the task the DAO session; a one-to-one chat gives it the customer
            // and the audio player.
            task = new ChatLoadTask(mContext, salesId, queryBuilder, handler, MSG_LOAD_HISTORY, mDaoSession);
        } else {
            task = new ChatLoadTask(mContext, salesId, queryBuilder, handler, MSG_LOAD_HISTORY, customer, audioPlayer);
        }
        task.execute(0, MAX_HISTORY_LOAD);
    }

    private void markRead() {
        if (chatType == 1) {
            // The conversation codes 2 (group), 3 (colleague) and 0 (customer) are the same ones
            // passed to saveChatRecord after a successful send.
            ChatRecordHelper.markChatRead(mContext, broadcastManager, mDaoSession, 2, salesId, 0, groupId);
        } else if (chatType == 2) {
            ChatRecordHelper.markChatRead(mContext, broadcastManager, mDaoSession, 3, salesId, customer.getId(), 0);
        } else {
            ChatRecordHelper.markChatRead(mContext, broadcastManager, mDaoSession, 0, salesId, customer.getId(), 0);
        }
    }

    /**
     * Decides whether an incoming message belongs here. A group chat needs a matching group id. A
     * one-to-one chat rejects any message with a non-zero group id, then accepts one sent by the
     * customer, or one sent by this account to the customer.
     */
    private boolean belongsHere(Long from, Long to, Long chatGroupId) {
        if (chatType == 1) {
            return chatGroupId != null && chatGroupId == groupId;
        }
        if (chatGroupId != null && chatGroupId != 0) {
            return false;
        }
        long customerId = customer.getId();
        // A message from the customer is accepted whatever its recipient. A message to the
        // customer is accepted only when it comes from this account.
        return (from != null && from == customerId) || (to != null && to == customerId && from != null && from == salesId);
    }

    private void appendChat(ChatParsed parsed) {
        if (parsed == null) {
            return;
        }
        for (ChatParsed item : chatItems) {
            // Duplicates are matched by id, but items with id 0 never count as duplicates, so each
            // of them is added.
            if (item.getId() == parsed.getId() && parsed.getId() != 0) {
                return;
            }
        }
        chatItems.add(parsed);
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private void scrollToBottom() {
        // Selects the last row; with an empty adapter the index is -1.
        listView.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Messages can also arrive as EventBus events. They are filtered the same way as broadcasts
     * and also mark the chat read.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    public void onReceiveSingleChatEventMessage(ChatParsedWrapper wrapper) {
        ChatParsed parsed = wrapper == null ? null : wrapper.getChatParsed();
        if (parsed != null && belongsHere(parsed.getFrom(), parsed.getTo(), parsed.getGroupId())) {
            appendChat(parsed);
            markRead();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                hidenSoftInput();
                finish();
                break;
            case R.id.right_image_view:
                Intent intent = new Intent(mContext, CustomerDetailActivity.class);
                intent.putExtra("customer_id", customer.getId());
                startActivity(intent);
                break;
            case R.id.btn_send:
                String content = inputEditText.getText().toString();
                // Input that is empty or only whitespace is cleared and not sent. Other text is
                // sent exactly as typed, without trimming.
                if (TextUtils.isEmpty(content.trim())) {
                    inputEditText.setText("");
                    break;
                }
                sendTextMessage(content);
                inputEditText.setText("");
                break;
            default:
                break;
        }
    }

    private void sendTextMessage(String content) {
        Map<String, Object> message = MessageBuilder.textMessage(content);
        ChatInfo chatInfo = buildChatInfo(message, CONTENT_TYPE_TEXT);
        // Stored before the request goes out, with status 2, so the message is kept even if the
        // page closes first.
        mDaoSession.insertOrReplace(chatInfo);
        // Parsed with the own avatar and no name or DAO session, and shown at once as pending.
        appendChat(ChatMessageParser.parseMessage(mContext, chatInfo, salesAvatar, null, audioPlayer, null));
        sendChatInfo(chatInfo);
    }

    private ChatInfo buildChatInfo(Map<String, Object> message, int contentType) {
        long now = System.currentTimeMillis();
        ChatInfo chatInfo = new ChatInfo();
        // id and createTime are the same millisecond value. createTime is the key used later to
        // find this row and its list item.
        chatInfo.setId(now);
        chatInfo.setCreateTime(now);
        chatInfo.setSendTime(now);
        chatInfo.setOwner(salesId);
        chatInfo.setFrom(salesId);
        // Role 2 is used for the sender and for colleague recipients; customer recipients get role
        // 3.
        chatInfo.setFromRole((short) 2);
        chatInfo.setContentType((short) contentType);
        chatInfo.setContent(JSONObject.toJSONString(message));
        // Status 2 means pending. The response changes it to 0 when sent or 1 when failed.
        chatInfo.setStatus(2);
        if (chatType == 1) {
            chatInfo.setGroupId(groupId);
        } else {
            chatInfo.setTo(customer.getId());
            chatInfo.setToRole((short) (chatType == 2 ? 2 : 3));
        }
        return chatInfo;
    }

    private void sendChatInfo(ChatInfo chatInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("content", chatInfo.getContent());
        params.put("contentType", String.valueOf(chatInfo.getContentType()));
        params.put("fromRole", String.valueOf(2));
        Bundle bundle = new Bundle();
        // The ChatInfo travels in the request bundle and comes back in the response event's data,
        // which is how the response finds the message it answers.
        bundle.putSerializable("data", chatInfo);
        if (chatType == 1) {
            params.put("groupId", String.valueOf(groupId));
            sendHttpRequest(params, MateHttpAction.SEND_GROUP_MSG, bundle);
        } else {
            params.put("to", String.valueOf(customer.getId()));
            params.put("toRole", String.valueOf(chatInfo.getToRole()));
            sendHttpRequest(params, MessageHttpAction.SEND_MSG, bundle);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only responses that super does not filter are handled, and both send actions share this
        // branch.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (MessageHttpAction.SEND_MSG.equals(event.actionEnum)
                    || MateHttpAction.SEND_GROUP_MSG.equals(event.actionEnum)) {
                ChatInfo pending = (ChatInfo) event.getData().getSerializable("data");
                if (pending == null) {
                    return true;
                }
                // Defaults to 1 (failed); only an event of type SUCCESS changes it to 0.
                int status = 1;
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    status = 0;
                    JSONObject result = event.obj == null ? null : JSONObject.parseObject((String) event.obj);
                    // The server's copy is read from the "chatlog" field of the JSON response
                    // body.
                    ChatInfo sent = result == null ? null : JSONObject.parseObject(result.getString("chatlog"), ChatInfo.class);
                    if (sent != null) {
                        // 以服务端的消息替换本地待发送的那条，创建时间保持不变以维持顺序
                        mDaoSession.queryBuilder(ChatInfo.class)
                                .where(ChatInfoDao.Properties.CreateTime.eq(pending.getCreateTime()))
                                .buildDelete().executeDeleteWithoutDetachingEntities();
                        sent.setCreateTime(pending.getCreateTime());
                        sent.setOwner(salesId);
                        sent.setStatus(0);
                        mDaoSession.insertOrReplace(sent);
                    } else {
                        // Without a server copy, the local row itself is marked as sent.
                        pending.setStatus(0);
                        mDaoSession.insertOrReplace(pending);
                    }
                    if (chatType == 1) {
                        // Updates the conversation's summary record with the sent content, using
                        // the same conversation codes as markRead.
                        ChatRecordHelper.saveChatRecord(mDaoSession, pending.getContent(), pending.getContentType(),
                                null, groupId, salesId, 2, false, pending.getCreateTime());
                    } else {
                        ChatRecordHelper.saveChatRecord(mDaoSession, pending.getContent(), pending.getContentType(),
                                customer, null, salesId, chatType == 2 ? 3 : 0, false, pending.getCreateTime());
                    }
                } else {
                    pending.setStatus(1);
                    // A failed message is stored with status 1 and an error toast is shown.
                    mDaoSession.insertOrReplace(pending);
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
                // Searches from the end, where new messages are, and updates only the first item
                // whose createTime matches.
                for (int i = chatItems.size() - 1; i >= 0; i--) {
                    if (chatItems.get(i).getCreateTime() == pending.getCreateTime()) {
                        chatItems.get(i).setStatus(status);
                        break;
                    }
                }
                chatAdapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    private final ChatAdapter.OnChatItemListener chatItemListener = new ChatAdapter.OnChatItemListener() {
        @Override
        public void onItemLongClick(int index, ChatParsed data) {
            // Only text items are copied; other types ignore a long press.
            if (data.getContentType() == CONTENT_TYPE_TEXT) {
                CommonUtils.copyToClipboardWithTip(mContext, extractText(data), R.string.already_copy);
            }
        }

        @Override
        public void onUserAvatarClick(long userId) {
            // Unlike the title button, this also opens the detail page for colleague chats (type
            // 2); group chats and id 8 are left out.
            if (chatType != 1 && customer != null && customer.getId() != 8L) {
                Intent intent = new Intent(mContext, CustomerDetailActivity.class);
                intent.putExtra("customer_id", customer.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onTextClick(String src) {
        }

        @Override
        public void onImageClick(ArrayList<String> imageList, int currentPos) {
            Intent intent = new Intent(mContext, ImagePagerActivity.class);
            intent.putExtra("image_urls", imageList);
            intent.putExtra("image_index", currentPos);
            startActivity(intent);
        }

        @Override
        public void onLinkClick(String title, String desc, String banner, String url, int contentType) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("data", url);
            startActivity(intent);
        }

        @Override
        public void onSalesAvatarClick() {
            startActivity(new Intent(mContext, SalesInfoActivity.class));
        }

        @Override
        public void onEmptyAreaClick() {
            hidenSoftInput();
        }

        @Override
        public void onUrlClick(String url) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("data", url);
            startActivity(intent);
        }

        @Override
        public void onItemClick(int index, ChatParsed chatParsed) {
            // Content type 9 with a ChatDesign opens the design detail, and type 8 with a
            // ChatGoods opens the goods detail. Other items do nothing.
            if (chatParsed.getContentType() == 9 && chatParsed.getContentObject() instanceof ChatDesign) {
                ChatDesign design = (ChatDesign) chatParsed.getContentObject();
                Intent intent = new Intent(mContext, ShareDesignControlActivity.class);
                intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", DesignDetailFragment.class.getName());
                intent.putExtra("data", design.getSharePhotoId());
                startActivity(intent);
            } else if (chatParsed.getContentType() == 8 && chatParsed.getContentObject() instanceof ChatGoods) {
                ChatGoods goods = (ChatGoods) chatParsed.getContentObject();
                Intent intent = new Intent(mContext, GoodsActivity.class);
                intent.putExtra("name", GoodsDetailFragment.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putLong("stockId", goods.getStockId());
                // skuId is passed only when it is zero or more, so a negative value opens the
                // goods page with no SKU chosen.
                if (goods.getStockSkuId() >= 0) {
                    bundle.putLong("skuId", goods.getStockSkuId());
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        @Override
        public void onResendClick(ChatParsed chatParsed) {
            // A resend rebuilds the ChatInfo from the list item, shows it as pending again and
            // sends it. Its response goes through the same handling as a first send.
            ChatInfo chatInfo = ChatMessageParser.toChatInfo(chatParsed);
            chatInfo.setStatus(2);
            chatParsed.setStatus(2);
            chatAdapter.notifyDataSetChanged();
            sendChatInfo(chatInfo);
        }
    };

    private String extractText(ChatParsed parsed) {
        JSONObject content = JSONObject.parseObject(parsed.getContent());
        // The copied text is the "content" field of the stored JSON; an empty string is returned
        // when the JSON parses to null.
        return content == null ? "" : content.getString("content");
    }

    /**
     * A static class with a weak reference, so queued messages do not keep the activity alive
     * after it closes.
     */
    private static class ChatHandler extends Handler {
        private final WeakReference<ChatCustomerActivity> activityRef;

        ChatHandler(ChatCustomerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatCustomerActivity activity = activityRef.get();
            // The adapter is null when initListener returned early; results are ignored then.
            if (activity == null || activity.chatAdapter == null) {
                return;
            }
            if (msg.what == MSG_LOAD_HISTORY) {
                List<ChatParsed> history = (List<ChatParsed>) msg.obj;
                // Read before adding, to tell the first load apart from later pull-to-refresh
                // loads.
                boolean firstPage = activity.chatItems.isEmpty();
                if (history != null && history.size() > 0) {
                    // Pages arrive newest first, so they are reversed before being put in front.
                    // Example: [t30, t20, t10] becomes [t10, t20, t30] and goes before an existing
                    // t40.
                    Collections.reverse(history);
                    activity.chatItems.addAll(0, history);
                    activity.chatAdapter.notifyDataSetChanged();
                    if (firstPage) {
                        activity.scrollToBottom();
                    } else {
                        // After an older page is added, the row that was first before the load is
                        // selected again, so the visible position does not jump.
                        activity.listView.setSelection(history.size());
                    }
                }
                activity.chatListView.onRefreshComplete();
                // A missing or short page means there is no older history left, so further
                // pull-to-refresh is turned off.
                if (history == null || history.size() < MAX_HISTORY_LOAD) {
                    activity.chatListView.setDisable(true);
                }
            }
        }
    }
}
