package com.brivinex.eke.activity.db;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.ChatInfoDao;
import com.brivinex.eke.activity.db.dao.CustomerChatRecord;
import com.brivinex.eke.activity.db.dao.CustomerChatRecordDao;
import com.brivinex.eke.activity.db.dao.DesignOperation;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.db.dao.MoreCustomerChat;
import com.brivinex.eke.activity.db.dao.MoreCustomerChatDao;
import com.brivinex.eke.activity.http.HttpDownloader;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.fennonix.lib.manager.common.utils.DigestUtils;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Static helpers that keep the local greenDAO store of chat messages (ChatInfo) and
 * per-conversation summary rows (CustomerChatRecord) in step. Summary rows are keyed by owner plus
 * type, and by other id or group id where the type needs it; type 1 is the single aggregate row
 * per owner that mirrors the latest type 2 or type 3 message.
 */
public class ChatRecordHelper {

    // 保存聊天记录
    public static void saveOutgoingChat(final Context context, GuideAppLike appLike, AbstractDaoSession db, CustomerVo member, ChatInfo chatInfo, int successFlag) {
        if (null != chatInfo) {
            // Defaults fill only null fields, in this order, so that a missing recipient falls
            // back to the owner just set above.
            if (null == chatInfo.getOwner()) chatInfo.setOwner(appLike.getSalesId());
            if (null == chatInfo.getTo()) chatInfo.setTo(chatInfo.getOwner());
            if (null == chatInfo.getFrom()) {
                chatInfo.setFrom(8L);
            }
            // A success flag of 1 stores the message with status -2; any other flag leaves the
            // status as it arrived.
            if (successFlag == 1) chatInfo.setStatus(-2);
            // Create time is copied from send time so later queries that sort by CreateTime see
            // the message where it was sent.
            chatInfo.setCreateTime(chatInfo.getSendTime());
            db.insertOrReplace(chatInfo);
        }
        if (null == chatInfo) return;
        JSONObject content = JSONObject.parseObject(chatInfo.getContent());
        // Type 2 content carries a nested "content" object with a "url"; that file is fetched into
        // the audio cache keyed by the recipient and sender ids.
        if (null != content && content.getIntValue("type") == 2) {
            JSONObject voiceJson = content.getJSONObject("content");
            String url = voiceJson.getString("url");
            downloadFile(context, chatInfo.getTo(), chatInfo.getFrom(), url);
        }
        // Outgoing messages always update the summary as type 0 with otherSend true, so the
        // matching row's unread count goes up by one.
        saveChatRecord(db, chatInfo.getContent(), chatInfo.getContentType(), member, chatInfo.getGroupId(), chatInfo.getOwner(),
                0, true, chatInfo.getSendTime());
    }

    // 保存聊天记录
    public static void saveChatInfoTo(final Context context, long to, AbstractDaoSession db, ChatInfo chatInfo, int successFlag) {
        if (null != chatInfo) {
            // The recipient is always overwritten with the given id, unlike saveOutgoingChat,
            // which fills it only when null.
            chatInfo.setTo(to);
            chatInfo.setCreateTime(chatInfo.getSendTime());
            if (successFlag == 1) chatInfo.setStatus(-2);
            db.insertOrReplace(chatInfo);
        }
        if (null == chatInfo) return;
        JSONObject content = JSONObject.parseObject(chatInfo.getContent());
        if (null != content && content.getIntValue("type") == 2) {
            JSONObject voiceJson = content.getJSONObject("content");
            String url = voiceJson.getString("url");
            // The cache folder here is keyed by recipient and group id rather than recipient and
            // sender, so a lookup must use the same pair.
            downloadFile(context, chatInfo.getTo(), chatInfo.getGroupId(), url);
        }
    }

    /**
     * Created lazily on first download and then shared by all calls; not guarded for concurrent
     * first use.
     */
    private static HttpDownloader downloader;

    // 下载文件到本地缓存目录
    public static boolean downloadFile(final Context context, long owner, long from, String url) {
        boolean result = false;
        if (url != null) {
            try {
                File cacheDir = CommonUtils.getAudioCacheDir(String.valueOf(owner), String.valueOf(from));
                // The cache file name is a digest of the url, so the same url always maps to the
                // same file under one owner and sender folder.
                String fileName = DigestUtils.hexDigest(url);
                File path = new File(cacheDir, fileName);
                String cachePath = path.getAbsolutePath();
                if (downloader == null) {
                    downloader = new HttpDownloader(context);
                }
                downloader.downloadFile(url, cachePath);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 清空会话未读数；type 2、3 同时扣减 type 1 汇总会话的未读数
    public static void markChatRead(final Context context, LocalBroadcastManager broadcastManager,
                                    AbstractDaoSession db, int type, long owner, long other, long groupId) {
        if (type == 2) {
            // The type 2 row is found by group id, owner and type.
            CustomerChatRecord designChat = db.queryBuilder(CustomerChatRecord.class)
                    .where(CustomerChatRecordDao.Properties.GroupId.eq(groupId),
                            CustomerChatRecordDao.Properties.OwnId.eq(owner),
                            CustomerChatRecordDao.Properties.Type.eq(2))
                    .unique();
            if (null != designChat) {
                int unReadSum = designChat.getUnReadSum();
                CustomerChatRecord myChat = db.queryBuilder(CustomerChatRecord.class)
                        .where(CustomerChatRecordDao.Properties.Type.eq(1),
                                CustomerChatRecordDao.Properties.OwnId.eq(owner))
                        .unique();
                if (null != myChat) {
                    // The aggregate is lowered by the cleared count and floored at zero, e.g. 3
                    // minus 5 stores 0 rather than -2.
                    int temp = myChat.getUnReadSum() - unReadSum;
                    myChat.setUnReadSum(temp >= 0 ? temp : 0);
                    db.update(myChat);
                }
                // The conversation is zeroed only after its count was read and taken off the
                // aggregate, so swapping these steps would subtract zero.
                designChat.setUnReadSum(0);
                db.update(designChat);
                // Sent only when a row was found; nothing is broadcast when the conversation does
                // not exist.
                CommonUtils.sendNewIndicatorCancel(db, broadcastManager, owner);
            }
        } else if (type == 3) {
            CustomerChatRecord groupChat = db.queryBuilder(CustomerChatRecord.class)
                    .where(CustomerChatRecordDao.Properties.Type.eq(3),
                            CustomerChatRecordDao.Properties.Other.eq(other),
                            CustomerChatRecordDao.Properties.OwnId.eq(owner))
                    .unique();
            if (null != groupChat) {
                int unReadSum = groupChat.getUnReadSum();
                CustomerChatRecord myChat = db.queryBuilder(CustomerChatRecord.class)
                        .where(CustomerChatRecordDao.Properties.Type.eq(1),
                                CustomerChatRecordDao.Properties.OwnId.eq(owner))
                        .unique();
                if (null != myChat) {
                    int temp = myChat.getUnReadSum() - unReadSum;
                    myChat.setUnReadSum(temp >= 0 ? temp : 0);
                    db.update(myChat);
                }
                groupChat.setUnReadSum(0);
                db.update(groupChat);
                CommonUtils.sendNewIndicatorCancel(db, broadcastManager, owner);
            }
        } else if (type == 0) {
            CustomerChatRecord aChatRecord = db.queryBuilder(CustomerChatRecord.class)
                    .where(CustomerChatRecordDao.Properties.Type.eq(0),
                            CustomerChatRecordDao.Properties.Other.eq(other),
                            CustomerChatRecordDao.Properties.OwnId.eq(owner))
                    .unique();
            if (null != aChatRecord) {
                aChatRecord.setUnReadSum(0);
                db.update(aChatRecord);
                CommonUtils.sendNewIndicatorCancel(db, broadcastManager, owner);
            }
        }
    }

    /**
     * Mirrors the latest type 2 or type 3 message into the owner's type 1 aggregate row, creating
     * that row on first use.
     */
    private static void updateLatestRecord(AbstractDaoSession db, String content, int contentType, Long owner,
                                           String name, boolean otherSend, long sendTime) {
        CustomerChatRecord myChat = db.queryBuilder(CustomerChatRecord.class)
                .where(CustomerChatRecordDao.Properties.OwnId.eq(owner),
                        CustomerChatRecordDao.Properties.Type.eq(1))
                .unique();
        if (null != myChat) {
            myChat.setContent(content);
            myChat.setContentType((short) contentType);
            // A send time of zero or less is replaced by the current clock time; the same rule is
            // applied everywhere a summary row is written.
            myChat.setSendTime(sendTime <= 0L ? System.currentTimeMillis() : sendTime);
            if (otherSend) {
                // Only messages from the other side raise the unread count; own messages set the
                // display name to "我" and leave the count as it is.
                myChat.setUnReadSum(myChat.getUnReadSum() + 1);
                myChat.setOtherName(name);
            } else {
                myChat.setOtherName("我");
            }
            db.update(myChat);
        } else {
            CustomerChatRecord myNewChatRecord = new CustomerChatRecord();
            myNewChatRecord.setContent(content);
            myNewChatRecord.setSendTime(sendTime <= 0L ? System.currentTimeMillis() : sendTime);
            myNewChatRecord.setOwnId(owner);
            myNewChatRecord.setContentType((short) contentType);
            myNewChatRecord.setType(1);
            if (otherSend) {
                myNewChatRecord.setUnReadSum(1);
                myNewChatRecord.setOtherName(name);
            } else {
                myNewChatRecord.setOtherName("我");
            }
            db.insertOrReplace(myNewChatRecord);
        }
    }

    // 保存聊天记录（包括接收和发送）
    public static void saveChatRecord(AbstractDaoSession db, String content, int contentType,
                                      Serializable member, Long groupId, Long owner, int type, boolean otherSend, long sendTime) {
        try {
            // There is one system message row per owner; each new message overwrites its content
            // and target, and no unread count is kept.
            if (type == 4) {
                CustomerChatRecord systemMsgChat = db.queryBuilder(CustomerChatRecord.class)
                        .where(CustomerChatRecordDao.Properties.OwnId.eq(owner),
                                CustomerChatRecordDao.Properties.Type.eq(4))
                        .unique();
                ChatInfo sysChatInfo = (ChatInfo) member;
                if (null != systemMsgChat) {
                    systemMsgChat.setOther(sysChatInfo.getTo());
                    systemMsgChat.setContent(content);
                    systemMsgChat.setContentType((short) contentType);
                    systemMsgChat.setSendTime(sendTime <= 0L ? System.currentTimeMillis() : sendTime);
                    db.update(systemMsgChat);
                } else {
                    CustomerChatRecord systemMsgRecord = new CustomerChatRecord();
                    systemMsgRecord.setOwnId(owner);
                    systemMsgRecord.setOther(sysChatInfo.getTo());
                    systemMsgRecord.setContentType((short) contentType);
                    systemMsgRecord.setContent(content);
                    systemMsgRecord.setSendTime(sendTime <= 0L ? System.currentTimeMillis() : sendTime);
                    systemMsgRecord.setType(4);
                    db.insertOrReplace(systemMsgRecord);
                }
            } else if (type == 2) {
                CustomerChatRecord designChat = db.queryBuilder(CustomerChatRecord.class)
                        .where(CustomerChatRecordDao.Properties.OwnId.eq(owner),
                                CustomerChatRecordDao.Properties.GroupId.eq(groupId),
                                CustomerChatRecordDao.Properties.Type.eq(2))
                        .unique();
                // This stays empty for own messages, so the aggregate row then shows "我" rather
                // than a sender name.
                String from = "";
                if (null != designChat) {
                    designChat.setContent(content);
                    designChat.setContentType((short) contentType);
                    designChat.setSendTime(sendTime <= 0L ? System.currentTimeMillis() : sendTime);
                    if (!otherSend) {
                        designChat.setOtherName("我");
                    } else {
                        GroupMember other = (GroupMember) member;
                        designChat.setOther(other.getMemberId());
                        from = other.getName();
                        designChat.setOtherName(from);
                        designChat.setOtherAvatar(other.getAvatar());
                        designChat.setOtherComment(other.getName());
                        designChat.setUnReadSum(designChat.getUnReadSum() + 1); // 红点累加
                    }
                    db.update(designChat);
                } else {
                    CustomerChatRecord newDesignChat = new CustomerChatRecord();
                    newDesignChat.setOwnId(owner);
                    if (!otherSend) {
                        newDesignChat.setOtherName("我");
                    } else {
                        GroupMember other = (GroupMember) member;
                        newDesignChat.setOther(other.getMemberId());
                        newDesignChat.setOtherName(other.getName());
                        newDesignChat.setOtherAvatar(other.getAvatar());
                        newDesignChat.setOtherComment(other.getName());
                        newDesignChat.setUnReadSum(1);
                    }
                    newDesignChat.setContent(content);
                    newDesignChat.setContentType((short) contentType);
                    newDesignChat.setSendTime(sendTime <= 0L ? System.currentTimeMillis() : sendTime);
                    newDesignChat.setType(2);
                    newDesignChat.setGroupId(groupId);
                    db.insertOrReplace(newDesignChat);
                }
                // Every type 2 message also refreshes the type 1 aggregate; for type 3 this
                // happens at the end of the else branch.
                updateLatestRecord(db, content, contentType, owner, from, otherSend, sendTime);
            } else {
                Long id = 0L;
                String name = "";
                String otherAvatar = "";
                String nameComment = "";
                String realName = "";
                if (member instanceof CustomerVo) {
                    CustomerVo customerVo = (CustomerVo) member;
                    id = customerVo.getId();
                    name = customerVo.getName();
                    otherAvatar = customerVo.getAvatar();
                    nameComment = customerVo.getNameComment();
                    realName = customerVo.getRealName();
                } else if (member instanceof GroupMember) {
                    GroupMember groupMember = (GroupMember) member;
                    id = groupMember.getMemberId();
                    name = groupMember.getName();
                    otherAvatar = groupMember.getAvatar();
                    nameComment = groupMember.getName();
                } else {
                    return;
                }
                CustomerChatRecord oldChatRecord = db.queryBuilder(CustomerChatRecord.class)
                        .where(CustomerChatRecordDao.Properties.OwnId.eq(owner),
                                CustomerChatRecordDao.Properties.Other.eq(id),
                                CustomerChatRecordDao.Properties.Type.eq(type))
                        .unique();
                if (null != oldChatRecord) {
                    oldChatRecord.setContent(content);
                    oldChatRecord.setContentType((short) contentType);
                    oldChatRecord.setSendTime(sendTime <= 0L ? System.currentTimeMillis() : sendTime);
                    // Empty profile fields never overwrite stored ones, so a partial member object
                    // keeps the names and avatar already saved.
                    if (!TextUtils.isEmpty(name)) {
                        oldChatRecord.setOtherName(name);
                    }
                    if (!TextUtils.isEmpty(otherAvatar)) {
                        oldChatRecord.setOtherAvatar(otherAvatar);
                    }
                    if (!TextUtils.isEmpty(nameComment)) {
                        oldChatRecord.setOtherComment(nameComment);
                    }
                    if (otherSend) {
                        oldChatRecord.setUnReadSum(oldChatRecord.getUnReadSum() + 1);
                    }
                    if (!TextUtils.isEmpty(realName)) {
                        oldChatRecord.setRealName(realName);
                    }
                    // The group id is always overwritten, even with null.
                    oldChatRecord.setGroupId(groupId);
                    db.update(oldChatRecord);
                } else {
                    CustomerChatRecord chatRecord = new CustomerChatRecord();
                    chatRecord.setOwnId(owner);
                    chatRecord.setOther(id);
                    if (!TextUtils.isEmpty(name)) {
                        chatRecord.setOtherName(name);
                    }
                    if (!TextUtils.isEmpty(otherAvatar)) {
                        chatRecord.setOtherAvatar(otherAvatar);
                    }
                    if (!TextUtils.isEmpty(nameComment)) {
                        chatRecord.setOtherComment(nameComment);
                    }
                    if (!TextUtils.isEmpty(realName)) {
                        chatRecord.setRealName(realName);
                    }
                    chatRecord.setGroupId(groupId);
                    chatRecord.setContent(content);
                    chatRecord.setContentType((short) contentType);
                    chatRecord.setSendTime(sendTime <= 0L ? System.currentTimeMillis() : sendTime);
                    if (otherSend) {
                        chatRecord.setUnReadSum(1);
                    }
                    chatRecord.setType(type);
                    db.insertOrReplace(chatRecord);
                }
                if (type == 3) {
                    updateLatestRecord(db, content, contentType, owner, name, otherSend, sendTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 0 rows take a comment; nothing happens when no such row exists.
     */
    public static void updateRecordComment(AbstractDaoSession db, long owner, long id, String comment) {
        CustomerChatRecord chatRecord = db.queryBuilder(CustomerChatRecord.class)
                .where(CustomerChatRecordDao.Properties.OwnId.eq(owner),
                        CustomerChatRecordDao.Properties.Other.eq(id),
                        CustomerChatRecordDao.Properties.Type.eq(0))
                .unique();
        if (null != chatRecord) {
            chatRecord.setOtherComment(comment);
            db.insertOrReplace(chatRecord);
        }
    }

    public static void saveDesignOperation(AbstractDaoSession db, DesignOperation operation) {
        if (null != db && null != operation) {
            db.insertOrReplace(operation);
        }
    }

    public static void saveChatInfoList(AbstractDaoSession db, List<ChatInfo> list, Long owner) {
        // A null or empty list is a no-op. Each item's owner is overwritten, and its create time
        // is copied from its send time as in the single save paths.
        if (null != db && null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ChatInfo chatInfo = list.get(i);
                chatInfo.setOwner(owner);
                chatInfo.setCreateTime(chatInfo.getSendTime());
                db.insertOrReplace(chatInfo);
            }
        }
    }

    public static void setChatInfoState(AbstractDaoSession db, ChatInfo chatInfo) {
        if (null != db && null != chatInfo) {
            // Marks the message with state 2 and writes it back; the entity must already be stored
            // for update to work.
            chatInfo.setState(2);
            db.update(chatInfo);
        }
    }

    public static void updateChatInfo(AbstractDaoSession db, ChatInfo chatInfo) {
        if (null != db && null != chatInfo) {
            db.update(chatInfo);
        }
    }

    public static void deleteChatInfos(AbstractDaoSession db, List<Long> ids) {
        if (null != db && null != ids && ids.size() > 0) {
            ((ChatInfoDao) db.getDao(ChatInfo.class)).deleteByKeyInTx(ids);
        }
    }

    // 用最新一条消息刷新会话记录的内容和时间
    public static void refreshRecordFromLatestInfo(final Context context, AbstractDaoSession db, long owner,
                                                   long aimId, int type) {
        if (null != db) {
            if (type == 0 || type == 4) {
                QueryBuilder<CustomerChatRecord> builder = db.queryBuilder(CustomerChatRecord.class);
                builder.where(CustomerChatRecordDao.Properties.OwnId.eq(owner),
                        CustomerChatRecordDao.Properties.Other.eq(aimId),
                        CustomerChatRecordDao.Properties.Type.eq(type))
                        .orderDesc(CustomerChatRecordDao.Properties.SendTime)
                        .limit(1).limit(1);
                List<CustomerChatRecord> list = builder.list();
                if (null != list && list.size() > 0 && null != list.get(0)) {
                    CustomerChatRecord rdObject = list.get(0);
                    QueryBuilder<ChatInfo> builder1 = db.queryBuilder(ChatInfo.class);
                    if (type == 0) {
                        // For type 0, a message matches in either direction between owner and
                        // aimId and must have a null or zero group id, so group messages are not
                        // picked up.
                        builder1.where(ChatInfoDao.Properties.Owner.eq(owner),
                                builder1.or(builder1.and(
                                        ChatInfoDao.Properties.From.eq(owner),
                                        ChatInfoDao.Properties.To.eq(aimId)
                                ), builder1.and(
                                        ChatInfoDao.Properties.To.eq(owner),
                                        ChatInfoDao.Properties.From.eq(aimId)
                                )),
                                builder1.or(
                                        ChatInfoDao.Properties.GroupId.isNull(),
                                        ChatInfoDao.Properties.GroupId.eq(0)
                                )
                        )
                                .orderDesc(ChatInfoDao.Properties.CreateTime)
                                .limit(1);
                    } else {
                        // For type 4, the latest message of type 88 for the owner is taken.
                        builder1.where(ChatInfoDao.Properties.Owner.eq(owner),
                                ChatInfoDao.Properties.Type.eq(88))
                                .orderDesc(ChatInfoDao.Properties.CreateTime)
                                .limit(1);
                    }
                    List<ChatInfo> chatInfos = builder1.list();
                    ChatInfo chatInfo = null;
                    if (null != chatInfos && chatInfos.size() > 0 && null != chatInfos.get(0)) {
                        chatInfo = chatInfos.get(0);
                    }
                    if (null == chatInfo) {
                        rdObject.setContent("");
                    } else {
                        if (type == 4) {
                            // The system row follows the target of its newest message, matching
                            // how saveChatRecord sets it on insert.
                            rdObject.setOther(chatInfo.getTo());
                        }
                        rdObject.setSendTime(chatInfo.getCreateTime());
                        rdObject.setContent(chatInfo.getContent());
                        rdObject.setContentType(chatInfo.getContentType());
                    }
                    db.update(rdObject);
                }
            }
        }
    }

    public static void deleteChatRecord(AbstractDaoSession db, long recordId) {
        if (null != db) {
            QueryBuilder<CustomerChatRecord> builder = db.queryBuilder(CustomerChatRecord.class);
            builder.where(CustomerChatRecordDao.Properties.Id.eq(recordId));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public static void deleteMoreCustomerChats(AbstractDaoSession db, List<Long> longList) {
        if (null != db && null != longList && longList.size() > 0) {
            ((MoreCustomerChatDao) db.getDao(MoreCustomerChat.class)).deleteByKeyInTx(longList);
        }
    }


    // 删除双方之间 type 13 的消息；对方为 8 时还删除其发来的 type 11 消息
    public static void deleteChatHistory(AbstractDaoSession db, long salesId, long aimId) {
        QueryBuilder<ChatInfo> builder = db.queryBuilder(ChatInfo.class);
        WhereCondition builder1 = builder.and(
                ChatInfoDao.Properties.Type.eq((short) 13),
                ChatInfoDao.Properties.To.eq(salesId),
                ChatInfoDao.Properties.From.eq(aimId)
        );
        WhereCondition builder2 = builder.and(
                ChatInfoDao.Properties.Type.eq((short) 13),
                ChatInfoDao.Properties.From.eq(salesId),
                ChatInfoDao.Properties.To.eq(aimId)
        );
        if (aimId == 8L) {
            WhereCondition builder3 = builder.and(
                    ChatInfoDao.Properties.Type.eq((short) 11),
                    ChatInfoDao.Properties.To.eq(salesId),
                    ChatInfoDao.Properties.From.eq(aimId)
            );
            builder.where(builder.or(builder1, builder2, builder3));
        } else {
            builder.where(builder.or(builder1, builder2));
        }
        // This deletes straight from the database through a delete query, so ChatInfo entities
        // already held in the session may not reflect it.
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    // 内嵌消息解析
    public static String extractTextContent(ChatInfo chatInfo) {
        try {
            if (chatInfo.getContentType() == 25 ||
                    chatInfo.getContentType() == 26 ||
                    chatInfo.getContentType() == 24 ||
                    chatInfo.getContentType() == 23 ||
                    chatInfo.getContentType() == 22) {
                JSONObject jsonObject = JSONObject.parseObject(chatInfo.getContent());
                if (null != jsonObject && !jsonObject.isEmpty()) {
                    if (jsonObject.containsKey("content")) {
                        String content = jsonObject.getString("content");
                        if (!TextUtils.isEmpty(content)) {
                            JSONObject object = JSONObject.parseObject(content);
                            if (null != object && !object.isEmpty()) {
                                return object.getString("content");
                            }
                        }
                    }
                }
            } else {
                JSONObject jsonObject = JSONObject.parseObject(chatInfo.getContent());
                if (null != jsonObject && !jsonObject.isEmpty()) {
                    if (jsonObject.containsKey("content")) return jsonObject.getString("content");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String extractMsgContent(MoreCustomerChat customerChat) {
        String content = "";
        try {
            JSONObject jsonObject = JSONObject.parseObject(customerChat.getMsg());
            if (null != jsonObject && !jsonObject.isEmpty()) {
                if (jsonObject.containsKey("content")) content = jsonObject.getString("content");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static int getChannelId(ChatInfo info) {
        // 1 is returned when the field is absent or the content cannot be parsed.
        int channelId = 1;
        try {
            JSONObject jsonObject = JSONObject.parseObject(info.getContent());
            if (null != jsonObject && !jsonObject.isEmpty()) {
                if (jsonObject.containsKey("channelId"))
                    channelId = jsonObject.getInteger("channelId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelId;
    }

    public static String extractUrl(ChatInfo info) {
        String url = "";
        try {
            // The url sits inside the text that extractTextContent returns, so that text must
            // itself be JSON; plain text fails to parse and gives "".
            JSONObject object = JSONObject.parseObject(extractTextContent(info));
            if (null != object && !object.isEmpty()) {
                if (object.containsKey("url")) url = object.getString("url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    // 保存顾客聊天消息并更新会话记录（与 saveOutgoingChat 相同）
    public static void saveCustomerChat(final Context context, GuideAppLike appLike, AbstractDaoSession db, CustomerVo member, ChatInfo chatInfo, int successFlag) {
        saveOutgoingChat(context, appLike, db, member, chatInfo, successFlag);
    }

    // 保存群聊消息（与 saveChatInfoTo 相同）
    public static void saveGroupChat(final Context context, long to, AbstractDaoSession db, ChatInfo chatInfo, int successFlag) {
        saveChatInfoTo(context, to, db, chatInfo, successFlag);
    }

    // 删除销售员与对方之间（非群聊）的全部消息
    public static void deleteChatMessages(AbstractDaoSession db, long salesId, long aimId) {
        QueryBuilder<ChatInfo> builder = db.queryBuilder(ChatInfo.class);
        builder.where(ChatInfoDao.Properties.Owner.eq(salesId),
                builder.or(builder.and(
                        ChatInfoDao.Properties.From.eq(salesId),
                        ChatInfoDao.Properties.To.eq(aimId)
                ), builder.and(
                        ChatInfoDao.Properties.To.eq(salesId),
                        ChatInfoDao.Properties.From.eq(aimId)
                )),
                builder.or(
                        ChatInfoDao.Properties.GroupId.isNull(),
                        ChatInfoDao.Properties.GroupId.eq(0)
                ));
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
