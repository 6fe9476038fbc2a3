/*
 * Reads one page of ChatInfo rows from a prepared greenDAO query on a background thread and turns
 * each row into a ChatParsed display model through ChatMessageParser. The list is posted to the
 * handler with the caller's what code, or null when the page is empty. The constructor used
 * decides how senders are labelled. With a customer, every non-self message gets that customer's
 * avatar and chatHelper is passed on. With a group session, each sender's name and avatar are
 * looked up among the group members. Otherwise no avatar or name is attached, and messages from
 * selfId never get them.
 */
package com.brivinex.eke.activity.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.brivinex.eke.activity.common.chat.ChatMessageParser;
import com.brivinex.eke.activity.common.chat.Model.ChatParsed;
import com.brivinex.eke.activity.common.dao.GroupMemberHelper;
import com.brivinex.eke.activity.common.util.AudioPlayer;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.model.vo.AState;
import com.brivinex.eke.activity.model.vo.CustomerVo;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.AbstractDaoSession;

import java.util.ArrayList;
import java.util.List;

public class ChatLoadTask extends AsyncTask<Integer, Void, List<ChatParsed>> implements AState {

    private Context context;

    private long selfId;

    private Handler handler;

    private int what;

    private QueryBuilder queryBuilder;

    private CustomerVo customer;

    private AbstractDaoSession groupSession;

    private AudioPlayer chatHelper;

    public ChatLoadTask(Context context, long selfId, QueryBuilder queryBuilder, Handler handler, int what,
                        CustomerVo customer, AudioPlayer chatHelper) {
        this.context = context;
        this.selfId = selfId;
        this.handler = handler;
        this.what = what;
        this.queryBuilder = queryBuilder;
        this.customer = customer;
        this.chatHelper = chatHelper;
    }

    public ChatLoadTask(Context context, long selfId, QueryBuilder queryBuilder, Handler handler,
                        int what, AbstractDaoSession session) {
        this.context = context;
        this.selfId = selfId;
        this.handler = handler;
        this.what = what;
        this.queryBuilder = queryBuilder;
        groupSession = session;
    }

    public ChatLoadTask(Context context, long selfId, QueryBuilder queryBuilder, Handler handler, int what) {
        this.context = context;
        this.selfId = selfId;
        this.handler = handler;
        this.what = what;
        this.queryBuilder = queryBuilder;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ChatParsed> doInBackground(Integer... params) {
        // params[0] is the row offset and params[1] the page size, and both must be supplied. For
        // example, (40, 20) reads rows 40 to 59 in the query's order.
        List<ChatInfo> chats = queryBuilder.offset(params[0]).limit(params[1]).list();
        List<ChatParsed> result = null;
        // An empty or missing page yields null rather than an empty list, so the handler must
        // accept a null obj.
        if (chats != null && chats.size() != 0) {
            if (chats.get(0) instanceof ChatInfo) {
                result = buildParsed(chats);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<ChatParsed> chats) {
        super.onPostExecute(chats);
        Message msg = handler.obtainMessage(what);
        msg.obj = chats;
        handler.sendMessage(msg);
    }

    private List<ChatParsed> buildParsed(List<ChatInfo> chats) {
        List<ChatParsed> result;
        if (customer != null) {
            result = parseChats(chats, customer.getAvatar(), null);
        } else if (groupSession != null) {
            result = new ArrayList<ChatParsed>();
            // from caches the last looked-up sender id, so consecutive messages from one member
            // reuse name and avatar without another database query. Starting at 0 forces a lookup
            // for the first non-self message unless its sender id is 0.
            long from = 0;
            String avatar = null;
            String name = null;
            for (int i = 0; i < chats.size(); i++) {
                ChatInfo info = chats.get(i);
                ChatParsed parsed;
                if (isSelf(info)) {
                    parsed = ChatMessageParser.parseMessage(context, info, null, null, null, null);
                } else if (info.getFrom().intValue() == 8) {
                    parsed = ChatMessageParser.parseMessage(context, info, null, null, null, null);
                } else {
                    // If the member is not found, name and avatar are cleared, and from still
                    // advances.
                    if (from != info.getFrom()) {
                        // The member is matched by sender id together with the sender's role
                        // narrowed to a short, so getFromRole must be non-null for these messages.
                        GroupMember member = GroupMemberHelper.findMember(groupSession, info.getFrom(),
                                info.getFromRole().shortValue());
                        if (member != null) {
                            name = member.getName();
                            // role 1 is labelled as administrator, role 2 with its store name
                            if (member.getRoleId().intValue() == 1) {
                                name += " - 管理员";
                            } else if (member.getRoleId().intValue() == 2){
                                name += " - " + member.getStoreName();
                            }
                            avatar = member.getAvatar();
                        } else {
                            name = null;
                            avatar = null;
                        }
                        from = info.getFrom();
                    }
                    // The cache holds one sender. For senders A, B, B, A there are three lookups:
                    // the second B reuses the cache, and the last A is looked up again.
                    parsed = ChatMessageParser.parseMessage(context, info, avatar, name, null, null);
                }
                result.add(parsed);
            }
        } else {
            result = parseChats(chats, null, null);
        }
        return result;
    }

    /**
     * Both callers pass null for name, so non-self messages get at most an avatar.
     */
    private List<ChatParsed> parseChats(List<ChatInfo> chats, String avatar, String name) {
        List<ChatParsed> result = new ArrayList<ChatParsed>();
        for (int i = 0; i < chats.size(); i++) {
            ChatInfo info = chats.get(i);
            ChatParsed parsed = null;
            if (!isSelf(info)) {
                parsed = ChatMessageParser.parseMessage(context, info, avatar, name, chatHelper, null);
            } else {
                parsed = ChatMessageParser.parseMessage(context, info, null, null, chatHelper, null);
            }
            result.add(parsed);
        }
        return result;
    }

    /**
     * A message with no sender value counts as not from self, so in customer mode it still
     * receives the customer avatar.
     */
    private boolean isSelf(ChatInfo info) {
        return info != null && info.getFrom() != null && selfId == info.getFrom();
    }
}
